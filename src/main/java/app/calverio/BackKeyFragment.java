/*
 * When the fragment's view is created, it hands itself and its fragmenttype tag to the host
 * Activity, if that Activity implements BackKeyInterface.
 */
package app.calverio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 可处理返回键的Fragment：视图创建后，以fragmenttype向实现BackKeyInterface的Activity注册自己
 */
public abstract class BackKeyFragment extends Fragment {
	// 子类在onCreateView中设置（home、zuowen、forum）
	protected String fragmenttype;

	/**
	 * 返回键处理，返回true表示已处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A host without the interface is skipped silently.
		if (getActivity() instanceof BackKeyInterface) {
			((BackKeyInterface) getActivity()).setSelectedFragment(this, fragmenttype);
		}
	}
}
