/*
 * Collects an essay submission (title, type, grade, and either images or text) and queues it for
 * upload. Editing screens are opened with the private request codes, and their results come back
 * through onActivityResult, which fills the str fields and the summary labels. The photo callbacks
 * fill chooseImageList instead. On submit, a background thread writes image rows, a text-file row
 * and the request XML into the boot upload cache. It then posts a status code to postForumhandler,
 * which finishes the screen on success or re-enables the submit button. Uuid and Daydir are fixed
 * once per activity instance and tie every queued file and the request together.
 */
package ui.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.zuowen.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportLentextActivity;
import ui.baseform.ImportThelabelActivity;

/**
 * 提交作文到论坛
 */
public class ForumIssueActivity extends BaseImageActivity {

	TextView tvBack;
	TextView tvMenu;
	TextView tvTitle;
	TextView tvType;
	TextView tvLevel;
	TextView tvImage;
	TextView tvInput;
	TextView tvAddForum;

	RadioButton rbUpImage;
	RadioButton rbUpFile;
	RadioButton rbInput;

	LinearLayout layoutImage;
	LinearLayout layoutInput;

	Date dt = new Date();
	/**
	 * Generated once when the activity is created, so repeated submits from the same screen reuse
	 * the same identifier and file names.
	 */
	String Uuid = UUID.randomUUID().toString();
	/**
	 * The day folder comes from dt, the creation time. It is used both in remote file paths and in
	 * the Medias parameter.
	 */
	String Daydir = CommFunClass.getDateFarmat(dt, "yyyyMMdd");

	String strTitle;    //作文题目
	String strLevel;    //作文年级
	String strType;     //作文类型
	String strZuowen;   //作文内容

	// 定义私有请求常量（16位以内：FragmentActivity 不接受更大的请求码）
	public static final int Private_Activity_Result_ChooseTxt = 9001;
	public static final int Private_Activity_Result_Zuowen = 9002;
	public static final int Private_Activity_Result_Title = 9003;
	public static final int Private_Activity_Result_Level = 9004;
	public static final int Private_Activity_Result_Type = 9005;
	
	// 已选择的图片路径
	List<String> chooseImageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_issue);

		initView();
		initClick();
		initHandler();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancel, is ignored, so the values chosen
		// earlier stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case Private_Activity_Result_Title: {
					try
					{
						// Single quotes become a full-width quote. A missing extra throws, and the
						// empty catch leaves the title and its icon unchanged.
						strTitle = data.getStringExtra("content").replace("'", "‘");
						tvTitle.setText(strTitle);
						tvTitle.setCompoundDrawables(null, null, null, null);// 去掉图标
					}
					catch (Exception err)
					{	
					}
					break;
				}
				case Private_Activity_Result_Level: {
					try
					{
						strLevel = data.getStringExtra("content").replace("'", "‘");
						tvLevel.setText(strLevel);
					}
					catch (Exception err)
					{
						CommFunClass.LogE(err.getMessage());
						CommFunClass.showLongToast(err.getMessage());
					}
					break;
				}
				case Private_Activity_Result_Type: {
					try
					{
						strType = data.getStringExtra("content").replace("'", "‘");
						tvType.setText(strType);
					}
					catch (Exception err)
					{
						CommFunClass.LogE(err.getMessage());
						CommFunClass.showLongToast(err.getMessage());
					}
					break;
				}
		        //选择文件
				case Private_Activity_Result_ChooseTxt: {
					try
					{
						//获取选择文件的绝对路径
						String textPath=FileUtils.getPath(this, data.getData());
						// If reading the file fails, the content and the count are left unchanged
						// and the error is shown in a toast.
						try{
							//读取文件
			                strZuowen=FileUtils.readTextFile(new File(textPath));
			                //判断文件内容长度
			                // Cut to 3999 in the same half-unit count; 8000 characters are always over it.
			                if(calculateLength(strZuowen)> 4000){
			                	// Worked example: 10000 ASCII letters count 5000. The
			                	// 8000-character prefix counts 4000, and the loop drops two
			                	// letters to reach 7998 characters, which count 3999. Each pass
			                	// recounts the whole string.
			                	strZuowen = strZuowen.substring(0, Math.min(strZuowen.length(), 8000));
			                	while(calculateLength(strZuowen)> 3999){
			                		strZuowen = strZuowen.substring(0, strZuowen.length() - 1);
			                	}
			                }
		                	// The summary appears only after a successful read, and the shown
		                	// count uses the same half-unit measure as the limit.
		                	layoutInput.setVisibility(View.VISIBLE);
			                tvInput.setText("一共输入了：" + calculateLength(strZuowen) + " 字");
			            }
			            catch(IOException e){
			            	CommFunClass.showLongToast(e.getMessage());
			            }
					}
					catch (Exception err)
					{
						CommFunClass.LogE(err.getMessage());
						CommFunClass.showLongToast(err.getMessage()); 
					}
					break;
				}
				case Private_Activity_Result_Zuowen: {
					
					try{
						//获取输入的文件内容
						strZuowen = data.getStringExtra("content").replace("'", "‘");
				        layoutInput.setVisibility(View.VISIBLE);
		                tvInput.setText("一共输入了：" + calculateLength(strZuowen) + " 字");
					}
					catch (Exception err)
					{	
					}
					
					break;
				}
	
				default:
					try
					{
						// Request codes not listed above are handed to BaseImageActivity. Failures
						// there are logged and shown as a toast.
						super.onActivityResult(requestCode, resultCode, data);
					}
					catch (Exception err)
					{
						CommFunClass.LogE(err.getMessage());
						CommFunClass.showLongToast(err.getMessage());
					}
					break;
			}
		}
	}

	/*
	 * 相册选择照片后回调
	 */
	@Override
	public void onPickPhotoSuccess(List<String> images, int requestCode, int type) {
		// Only the pick request code with a non-empty list changes the selection. A null or empty
		// result keeps the previously chosen images.
		super.onPickPhotoSuccess(images, requestCode, type);
		// requestCode此参数为SelectPhoto函数中的常量值
		if (requestCode == BaseConstants.Activity_Result_SelectPic_Pick && images != null && images.size() > 0) {
			// 遍历相片
			int mSize = images.size();
			// 添加到附件列表中
			chooseImageList.clear();
			// A new pick replaces the old selection rather than appending. The list order later
			// fixes the 1-based upload file numbers.
			for (int i = 0; i < mSize; i++) {
				String imagePath = images.get(i);
				chooseImageList.add(imagePath);
			}
			layoutImage.setVisibility(View.VISIBLE);
            tvImage.setText("一共选择了：" + mSize + " 张图片");
		}
	};

	/*
	 * 拍照后回调
	 */
	@Override
	public void onTackPhotoSuccess(String path, int requestCode, int type) {
		super.onTackPhotoSuccess(path, requestCode, type);
		// A taken photo replaces any picked set with exactly one image.
		if (requestCode == BaseConstants.Activity_Result_SelectPic_Tack) {
			chooseImageList.clear();
			chooseImageList.add(path);// 添加文件
			layoutImage.setVisibility(View.VISIBLE);
            tvImage.setText("一共选择了：" + 1 + " 张图片");
		}
	};

	/**
	 * 计算字符串真实长度，ASCII字符按半个字计算
	 */
	private long calculateLength(CharSequence c) {
		// ASCII codes 1 to 126 count half, and every other char (including 0 and 127) counts one.
		// For example, "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which Math.round turns into
		// 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = c.charAt(i);
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * Views must be bound before initClick, because every listener there is attached to these
	 * fields.
	 */
	private void initView() {

		tvBack = findViewById(R.id.tvBack);
		tvMenu = findViewById(R.id.tvMenu);
		tvTitle = findViewById(R.id.tvTitle);
		tvType = findViewById(R.id.tvType);
		tvLevel = findViewById(R.id.tvLevel);
		tvImage = findViewById(R.id.tvImage);
		tvInput = findViewById(R.id.tvInput);
		tvAddForum = findViewById(R.id.tvAddForum);
		
		rbUpImage = findViewById(R.id.rbUpImage);
		rbUpFile = findViewById(R.id.rbUpFile);
		rbInput = findViewById(R.id.rbInput);
		
		layoutImage = findViewById(R.id.layoutImage);
		layoutInput = findViewById(R.id.layoutInput);
	}

	private void initClick() {
		//返回
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//更多－论坛列表
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in= new Intent(ForumIssueActivity.this,ForumListActivity.class);
				startActivity(in);
			}
		});
		
		//作文标题
		tvTitle.setOnClickListener(new View.OnClickListener() {
			// The title editor opens with the current title, and its result returns under
			// Private_Activity_Result_Title.
			@Override
			public void onClick(View v) {
				//弹出输入框
				ImportContextActivity.OpenInputText(ForumIssueActivity.this, 50,
						2, strTitle, "输入作文标题",
						"请输入你的要批改的作文标题", Private_Activity_Result_Title);
			}
		});
		
		//作文类型
		tvType.setOnClickListener(new View.OnClickListener() {
			// When no type has been chosen yet, the picker opens on "人物". Its result returns under
			// Private_Activity_Result_Type.
			@Override
			public void onClick(View v) {
				
				//传递String变量的值
				String tempType=CommFunClass.IsEmpty(strType)==false?strType:"人物";
				
				//弹出输入框
				ImportThelabelActivity.OpenInputThelabel(ForumIssueActivity.this, tempType, "人物,风景,事物,想象,日记,书信,议论,出游,其他", Private_Activity_Result_Type);
			}
		});
		
		//作文年级
		tvLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//传递String变量的值
				String tempLevel=CommFunClass.IsEmpty(strLevel)==false?strLevel:"一年级";
				
				//弹出输入框
				ImportThelabelActivity.OpenInputThelabel(ForumIssueActivity.this, tempLevel, "一年级,二年级,三年级,四年级,五年级,六年级,初一,初二,初三,高一,高二,高三", Private_Activity_Result_Level);
			}
		});
		
		//上传选择
		rbUpFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The returned content Uri is turned into a file path in onActivityResult under
				 // Private_Activity_Result_ChooseTxt.
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			     intent.setType("text/*"); 
			     intent.addCategory(Intent.CATEGORY_OPENABLE);
			     startActivityForResult(
			            Intent.createChooser(intent, "选择txt文件"),
			            Private_Activity_Result_ChooseTxt);
			}
		});
		
		rbUpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPhoto(6, 0);
			}
		});
		
		rbInput.setOnClickListener(new View.OnClickListener() {
			// The content editor receives the current text and a limit of 4000. Its result returns
			// under Private_Activity_Result_Zuowen.
			@Override
			public void onClick(View v) {
				//弹出输入框
				ImportLentextActivity.OpenInputText(ForumIssueActivity.this, 4000, strZuowen, "输入作文内容",
						"请输入你的要批改的作文内容",Private_Activity_Result_Zuowen);
			}
		});
		
		//提交－发布论坛
		tvAddForum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order title, type, grade, content, and the first missing field
				// stops the submit. Text content is required only when no image has been chosen.
				if(CommFunClass.IsEmpty(strTitle)){
					CommFunClass.showShortToast("作文标题不能为空！");
					return;
				}
				if(CommFunClass.IsEmpty(strType)){
					CommFunClass.showShortToast("作文类型不能为空！");
					return;
				}
				if(CommFunClass.IsEmpty(strLevel)){
					CommFunClass.showShortToast("作文年级不能为空！");
					return;
				}
				if(chooseImageList.size()==0&&CommFunClass.IsEmpty(strZuowen)){
					CommFunClass.showShortToast("作文内容不能为空！");
					return;
				}
				//发送到论坛服务器，完成前不能再次提交
				tvAddForum.setEnabled(false);
				// The button stays disabled until the handler reports a non-success code.
				postForum();
			}
		});

	}

	/**
	 * Created in onCreate through initHandler, so postForum must not run before it. The
	 * no-argument Handler binds to the creating thread's looper, so handleMessage runs on the UI
	 * thread.
	 */
	Handler postForumhandler = null;

	private void initHandler() {
		// 处理请求返回
		postForumhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 上传成功
				if (msg.what == 1) {
					// Status 1 means every cache insert completed. Status -3 comes from an
					// exception in the upload thread and falls into the last branch.
					CommFunClass.showLongToast("批改作文已经上传，等待老师批改。");
					finish();
				}
				// 上传失败
				else if (msg.what == 0) {
					CommFunClass.showShortToast(ForumIssueActivity.this, "上传失败！");
					tvAddForum.setEnabled(true);
				} else {
					CommFunClass.showShortToast(ForumIssueActivity.this, "上传出现异常！");
					tvAddForum.setEnabled(true);
				}
			}
		};
	}
	
    /**
     * 发布论坛到服务器
     */
    private void postForum() {
        //更新操作不能放在主线程
        new Thread() {
			@Override
			public void run() {
				// 等于1为成功 -3为出现异常
				int commstate = 0;
				try {
					// Everything below only queues rows in the local upload cache;
					// toRequestBootCache is called after each insert.
					BaseAppConfig appconfig = BaseApplication.getInstance().GetBaseAppConfig();
					BootAppCacheDBUtil appBootDb = BootAppCacheDBUtil.getInstance(getBaseContext());
					// 提交什么服务WebService/URL
					String WSName = "Zuowen/AddForum/";
					// 服务参数
					Map<String, String> params = new HashMap<>();
					//动态参数
					//作文唯一标识
					params.put("Uuid",Uuid); 
					//作文类型
					params.put("FmType",strType); 
					//作文年级
					params.put("FmLevel",strLevel); 
					//作文标题
					params.put("Title",strTitle); 
					//作文附件 
					params.put("Medias","Image,"+Daydir+","+chooseImageList.size()); 
					//创建人名称
					params.put("Creater",appconfig.getUserName()); 
					//创建人ID
					params.put("CreateID",appconfig.getSysID()); 
					//创建时间
			        params.put("CreateTime",CommFunClass.getDateFarmat(new Date(), "yyyy-MM-dd HH:mm:ss"));
					//添加到附件
					//遍历所有图片路径
			        for (int i = 0; i < chooseImageList.size(); i++)
			        {
						// The file name is Uuid plus a 1-based index, so the second image is
						// uploaded as Forum/<Daydir>/<Uuid>_2.jpg.
						String imagePath = chooseImageList.get(i);
						//新的文件名称，序号从1开始
						String filename = Uuid +"_"+ (i + 1);
						
						//存放到Mobile服务器上面
						String FileUrl="Forum/"+Daydir+"/"+filename+".jpg";
						
						//加入上传缓存
						appBootDb.insertImage(null, null, imagePath,FileUrl, false);
						// 更新缓存
						GlobalApp.getGlobalApp().toRequestBootCache();
			        }
			        
			        //作文草稿
					postZuowenFile(appBootDb);
					
					//定义完整请求地址块
					String RequestUrl=AppConstants.App_AppOprUrl+WSName;
					
					// 写入上传缓存表
					appBootDb.insertXmlData(CommFunClass.getHttpRequestXML(params), RequestUrl, null, null, true);
					// 更新缓存
					GlobalApp.getGlobalApp().toRequestBootCache();
					// This is reached only if no exception escaped above. postZuowenFile catches
					// its own errors, so a failed text write still ends in status 1.
					commstate = 1;
				} catch (Exception err) {
					CommFunClass.LogE(err.getMessage());
					commstate = -3;
				}
				// 提交结果处理
				Message msg = postForumhandler.obtainMessage();
				msg.what = commstate;
				// The Uuid rides along in obj, although the handler shown only reads what.
				msg.obj = Uuid;
				postForumhandler.sendMessage(msg);
		 }
      }.start();
   }
    
    /**
     * 把作文内容保存为文本文件并加入上传缓存
     */
    private void postZuowenFile(BootAppCacheDBUtil appBootDb) {
    	// With no common directory, the text-file step is skipped, while the request and images
    	// are still queued.
    	if (BaseApplication.SDcardCommDir==null) return;
		// 定义存放目录
		File zuowenDir = new File(BaseApplication.SDcardCommDir+"/Zuowen");

		// 创建目录
		if (!zuowenDir.exists()) {
			// The folder is created only when external storage is mounted. Otherwise, the write
			// below targets a missing folder, and any exception is only printed.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				zuowenDir.mkdirs();// 创建对应的文件夹
			}
		}

		// 文本文件名称
		String fileName = Uuid + ".txt";
		String textFilePath = BaseApplication.SDcardCommDir+"/Zuowen/" + fileName;
		File textFile = new File(textFilePath);

		try {
			// The text file is uploaded as Forum/<Daydir>/<Uuid>.txt, sharing the Uuid with the
			// image files.
			FileUtils.writeTextFile(textFile,strZuowen);
			
			//添加到数据库
			appBootDb.insertImage(null, null, textFilePath,"Forum/"+Daydir+"/"+fileName, false);
			// 更新缓存
			GlobalApp.getGlobalApp().toRequestBootCache();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

}
