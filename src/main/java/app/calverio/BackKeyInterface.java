/*
 * Contract through which a BackKeyFragment registers itself with its host.
 */
package app.calverio;

/**
 * 宿主Activity实现此接口，接收当前显示的BackKeyFragment，以便把返回键交给它处理
 */
public interface BackKeyInterface {
	public void setSelectedFragment(BackKeyFragment selectedFragment, String fragmentID);
}
