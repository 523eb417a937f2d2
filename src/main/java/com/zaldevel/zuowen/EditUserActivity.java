/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, sex, grade label,
 * signature and birthday. onCreate binds the views, builds the HTTP result handler, wires the
 * click listeners, then fetches the full profile on a worker thread and fills the screen from it.
 * Text fields are edited in helper activities whose results come back through onActivityResult,
 * while the avatar goes through the base class's pick, take and crop callbacks. Each edit updates
 * the screen at once and sends the value to the server on its own thread. After a confirmed save,
 * SettingSuccess rewrites the locally stored login info.
 */
package com.zaldevel.zuowen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.datepick.MyAlertDialog;
import com.zaldevel.datepick.MyDatePick;
import com.zaldevel.mod.ShareUtil;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;
import ui.baseform.WeburlActivity;

/**
 * Photo selection and cropping come from BaseImageActivity. This class reacts to those callbacks
 * only when their "from" code matches.
 */
public class EditUserActivity extends BaseImageActivity {

    /**
     * View references. All of them are assigned in initView, so they stay null until onCreate has
     * called it.
     */
    RoundImageView rivHeadIcon;
    ImageView ivHeadFlag;
    ImageView ivHeadPB;
    ScrollView scrollView;
    TextView tvBack;
    TextView tvShare;
    TextView tvUserNames;
    TextView tvAge;
    TextView tvUserID;
    TextView tvCityName;
    TextView tvSignature;
    TextView tvMemberNo;
    TextView tvWorkUnit;
    TextView tvUserRank;
    TextView tvUserName;
    TextView tvSex;
    TextView tvBirthday;
    TextView tvTheLabel;
    TextView tvIntegral;
    TextView tvReadNum;
    TextView tvCollect;

    /**
     * Request codes passed to the input activities and matched again in onActivityResult to tell
     * which field was edited.
     */
    public static final int Private_Activity_Result_UserName = 9905;
    public static final int Private_Activity_Result_Signature = 9906;
    public static final int Private_Activity_Result_Sex = 9908;
    public static final int Private_Activity_Result_Thelabel = 9909;

    /**
     * Share image URL. It is recomputed on every share tap: the avatar URL, or the app's default
     * image when the user has none.
     */
    private String ShareImageUrl = "";
    /**
     * Profile model shared by the screen. The worker response fills it in place, the click
     * handlers read it, and the edit results overwrite single fields.
     */
    private XmlUserInfo userXML = new XmlUserInfo();
    /**
     * Receives the result of getUserInfo. It must exist before that request's thread finishes,
     * because the thread calls obtainMessage on it unconditionally.
     */
    private HttpHandler getUserInfohandler = null;
    /**
     * Config read once when the activity is constructed. The click handlers use it for the current
     * SysID.
     */
    BaseAppConfig appCon =  BaseApplication.getInstance().GetBaseAppConfig();


    // Activity创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initClick needs the views from initView, and getUserInfo needs the
        // handler from initHandler before its thread posts back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituser);
        initView();
        initHandler();
        initClick();
        getUserInfo();
    }

    @Override
    public void onPickPhotoSuccess(List<String> photos, int from, int pickPhotoCount) {
        super.onPickPhotoSuccess(photos, from, pickPhotoCount);
        // 相册选图
        if(from == BaseConstants.Activity_Result_SelectPic_Pick){
            for (int i = 0; i < photos.size(); i++) {
                // Each picked path is sent to the crop step with a 1:1 aspect and 600 by 600
                // arguments, writing into the ImageHead directory. Several picks start several
                // crops.
                CropPhotoNew(photos.get(i), 1, 1,600,600,
                        BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
            }
        }
    }

    @Override
    public void onTackPhotoSuccess(String photo, int from, int pickPhotoCount) {
        super.onTackPhotoSuccess(photo, from, pickPhotoCount);

        // 拍照
        if(from == BaseConstants.Activity_Result_SelectPic_Tack){
            // A taken photo follows the same crop path and arguments as a gallery pick. Both end
            // up in onCropPhotoSuccess.
            CropPhotoNew(photo, 1, 1,600,600,
                    BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
        }
    }

    @Override
    public void onCropPhotoSuccess(String photo, int from, int pickPhotoCount) {
        super.onCropPhotoSuccess(photo, from, pickPhotoCount);

        // 裁剪完成
        if (from == BaseConstants.Activity_Result_SelectPic_Crop) {
            // This local config shadows the field of the same name. It supplies the SysID that
            // names the avatar file, both in the cache row and on disk.
            BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
            BootAppCacheDBUtil cacheDBUtil =     BootAppCacheDBUtil.getInstance(this.getBaseContext());
            // The cropped image is first recorded in the boot cache under the key
            // "ImageHead/<SysID>.jpg". A row id of zero or less is treated as failure, and then
            // only the toast is shown.
            int cacheRowId = cacheDBUtil.insertImage(null,null,photo,
                    "ImageHead/"+appCon.getSysID()+".jpg",false);

            if (cacheRowId > 0) {
                // The cache is processed before the server is asked to update the avatar record.
                // The local file copy below happens after both calls have been started.
                BaseApplication.getInstance().toRequestBootCache();
                // Runs on its own thread. It does not wait for the local file replacement that
                // follows.
                setUserHeadIcon();
                String saveFileName = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir,  "ImageHead")
                        +appCon.getSysID()+".jpg";
                // The old file is deleted before copying, so the path "<ImageHead dir><SysID>.jpg"
                // always holds the most recent crop.
                File oldHeadFile = new File(saveFileName);
                if (oldHeadFile.exists()) {
                    oldHeadFile.delete();
                }
                FileUtils.copyFile(photo,saveFileName);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension when decoding, so a 600 by 600 file becomes
                // a 300 by 300 bitmap with a quarter of the pixels, enough for the round avatar.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(saveFileName,options);
                rivHeadIcon.setImageBitmap(bitmap);
            } else {
                CommFunClass.showShortToast(this, "提交头像失败。");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are dropped here without reaching super, including those
        // for request codes this class does not handle.
        if (resultCode == RESULT_OK) {
            try {
                // The four 99xx request codes must stay distinct from each other and from any
                // code the base class uses, and fit in 16 bits (FragmentActivity refuses larger).
                if (requestCode == EditUserActivity.Private_Activity_Result_UserName) {
                    String content = intent.getStringExtra("content");
                    // ASCII apostrophes are swapped for "‘" before the name is stored, shown or
                    // sent, so "Tom's" becomes "Tom‘s".
                    this.userXML.UserName = content.replace("'", "‘");
                    setUserName(this.userXML.UserName);
                    tvUserName.setText(this.userXML.UserName);
                    // Clearing the compound drawables takes the hint icon off the field once it
                    // holds a real value. The same pattern is used for sex and label below.
                    tvUserName.setCompoundDrawables(null, null, null, null);
                }
                else if (requestCode == EditUserActivity.Private_Activity_Result_Signature) {
                    String content = intent.getStringExtra("content");
                    // The signature is kept exactly as entered, without the apostrophe
                    // substitution used for the name and label.
                    this.userXML.Signature = content;
                    setSignature(this.userXML.Signature);
                    tvSignature.setText(this.userXML.Signature);
                }
                else if (requestCode == EditUserActivity.Private_Activity_Result_Sex) {
                    String sex = intent.getStringExtra("sex");
                    this.userXML.Sex = sex;
                    setUserSex(this.userXML.Sex);
                    // Only "女" shows "美女". Any other value returned by the sex picker shows "帅哥".
                    if (this.userXML.Sex.equals("女")) {
                        tvSex.setText("美女");
                    }
                    else
                    {
                        tvSex.setText("帅哥");
                    }
                    tvSex.setCompoundDrawables(null, null, null, null);
                }
                else if (requestCode == EditUserActivity.Private_Activity_Result_Thelabel) {
                    String thelabel = intent.getStringExtra("content");
                    // Same apostrophe substitution as the nickname. The grade label then goes to
                    // the server under the key "Thelabel".
                    this.userXML.TheLabel = thelabel.replace("'", "‘");
                    setTheLabel(this.userXML.TheLabel);
                    tvTheLabel.setText(this.userXML.TheLabel);
                    tvTheLabel.setCompoundDrawables(null, null, null, null);
                }
                else {
                    // Request codes not matched above, such as the photo ones, are left to
                    // BaseImageActivity.
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }catch (Exception ex){}
        }
    }

    // 加载控件
    private void initView() {
        // tvSignature is looked up here and again at the end of the method. Both lookups return
        // the same view.
        tvBack =  findViewById(R.id.tvBack);
        tvShare =  findViewById(R.id.tvShare);
        scrollView =  findViewById(R.id.scrollView);
        tvUserNames =  findViewById(R.id.tvUserNames);
        tvAge =  findViewById(R.id.tvAge);
        tvUserID =  findViewById(R.id.tvUserID);
        tvCityName =  findViewById(R.id.tvCityName);
        tvSignature =  findViewById(R.id.tvSignature);
        tvIntegral =  findViewById(R.id.tvIntegral);
        tvReadNum =  findViewById(R.id.tvReadNum);
        tvCollect =  findViewById(R.id.tvCollect);
        rivHeadIcon =  findViewById(R.id.rivHeadIcon);
        ivHeadFlag =  findViewById(R.id.ivHeadFlag);
        ivHeadPB =  findViewById(R.id.ivHeadPB);

        // 基本信息
        tvMemberNo =  findViewById(R.id.tvMemberNo);
        tvWorkUnit =  findViewById(R.id.tvWorkUnit);
        tvUserRank =  findViewById(R.id.tvUserRank);
        tvUserName =  findViewById(R.id.tvUserName);
        tvSex =  findViewById(R.id.tvSex);
        tvBirthday =  findViewById(R.id.tvBirthday);
        tvTheLabel =  findViewById(R.id.tvTheLabel);
        tvSignature =  findViewById(R.id.tvSignature);
    }

    private void initHandler() {
        // Only the success callback does anything. On failure the screen keeps its layout
        // defaults.
        getUserInfohandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try {
                    // Parses the response body into the existing userXML, so fields missing from
                    // the XML keep their previous values. A parse failure is logged and leaves the
                    // screen unchanged.
                    XmlUtils.streamText2Model(new ByteArrayInputStream(obj.toString().getBytes()), userXML);
                    if (userXML != null) {
                        setUserInfo();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isFail) {
            }
        });
    }

    private void setUserInfo() {
        // An empty SysID means the response carried no real profile, so no view is touched.
        if (userXML == null || CommFunClass.IsEmpty(userXML.SysID)) {
            return;
        }
        tvUserNames.setText(userXML.UserName);

        if(!CommFunClass.IsEmpty(userXML.Birthday)){
            // The age is derived from the birthday string. With no birthday the label shows "0岁".
            tvAge.setText(CommFunClass.getAge(userXML.Birthday) + "岁");
        }else{
            tvAge.setText("0岁");
        }

        if(!CommFunClass.IsEmpty(userXML.Sex)){
            // "男" picks the male badge background. Any other non-empty sex picks the female one.
            // An empty sex keeps the layout default.
            if (userXML.Sex.equals("男")){
                tvAge.setBackgroundResource(R.drawable.bg_gender_man_userspace);
            }else{
                tvAge.setBackgroundResource(R.drawable.bg_gender_woman_userspace);
            }
        }
        tvUserID.setText("会员号:" + userXML.SysID);
        if(!CommFunClass.IsEmpty(userXML.CityID)){
            // The city ID is turned into a name through the local city database, not the server.
            tvCityName.setText( CitysDBUtil.getInstance(this).getCityName(userXML.CityID));
        }

        // The avatar is loaded from the URL. SysID and sex are passed along as well.
        OssHelper.getUserHeadIconEdit(rivHeadIcon, userXML.HeadImgUrl,userXML.SysID,userXML.Sex);

        tvMemberNo.setText(userXML.SysID);
        tvWorkUnit.setText(userXML.WorkUnit);
        // An empty rank or rank "1" counts as an ordinary user and hides the head flag. Any other
        // value shows the VIP label and the flag.
        if (CommFunClass.IsEmpty(userXML.UserRank) || userXML.UserRank.equals("1")) {
            tvUserRank.setText("普通用户");
            ivHeadFlag.setVisibility(View.GONE);
        } else {
            ivHeadFlag.setVisibility(View.VISIBLE);
            tvUserRank.setText("VIP会员");
        }
        // The collect, read and points counters show "0" when the server sends nothing.
        if (CommFunClass.IsEmpty(userXML.MyCollect)) {
            tvCollect.setText("0");
        } else {
            tvCollect.setText(userXML.MyCollect);
        }
        if (CommFunClass.IsEmpty(userXML.MyReadNum)) {
            tvReadNum.setText("0");
        } else {
            tvReadNum.setText(userXML.MyReadNum);
        }
        if (CommFunClass.IsEmpty(userXML.MyIntegral)) {
            tvIntegral.setText("0");
        } else {
            tvIntegral.setText(userXML.MyIntegral);
        }
        tvUserName.setText(userXML.UserName);
        // The placeholder name "请您修改名称" counts as unset. For it, the field keeps its hint icon.
        if(!CommFunClass.IsEmpty(userXML.UserName)&&!userXML.UserName.equals("请您修改名称")){
            tvUserName.setCompoundDrawables(null, null, null, null);
        }
        // Unlike the header badge above, this label maps only "女" to "美女". Every other non-empty
        // value shows "帅哥".
        if (!CommFunClass.IsEmpty(userXML.Sex)) {
            if (userXML.Sex.equals("女")) {
                tvSex.setText("美女");
            } else {
                tvSex.setText("帅哥");
            }
            tvSex.setCompoundDrawables(null, null, null, null);
        }
        if (!CommFunClass.IsEmpty(userXML.Birthday)) {
            tvBirthday.setText(userXML.Birthday);
            tvBirthday.setCompoundDrawables(null, null, null, null);
        }
        if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
            tvTheLabel.setText(userXML.TheLabel);
            tvTheLabel.setCompoundDrawables(null, null, null, null);
        }
        // With no signature, the string resource is shown and the hint icon stays.
        if (CommFunClass.IsEmpty(userXML.Signature)) {
            tvSignature.setText(getString(R.string.str_signature));
        } else {
            tvSignature.setText(userXML.Signature);
            tvSignature.setCompoundDrawables(null, null, null, null);
        }
    }

    private void initClick() {

        // Acts only when the configured SysID equals the fixed ID in this check. It then opens a
        // web page built from App_HomePage with fixed query values. For every other user the tap
        // does nothing.
        this.tvUserNames.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (appCon.getSysID().equals("100001")) {
                    Intent mIntent = new Intent(getBaseContext(), WeburlActivity.class);
                    mIntent.putExtra("openurl", BaseConstants.App_HomePage + "indexrun.php" +
                            "?s=/Bstage/AppStat/AppManage.html" +
                            "&userid=" +  "100001" +
                            "&imei=" +  "860000000000001");
                    mIntent.putExtra("opentitle", "后台管理");
                    startActivity(mIntent);
                }
            }
        });

        // Guarded by the same fixed SysID check. It opens AboutActivity, and for other users the
        // tap is ignored.
        this.tvAge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (appCon.getSysID().equals("100001")) {
                    Intent mIntent = new Intent(getBaseContext(), AboutActivity.class);
                    startActivity(mIntent);
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 分享
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // HeadImgUrl comes from the loaded profile. Until getUserInfo has filled it,
                    // the default share image is used.
                    if(CommFunClass.IsEmpty(userXML.HeadImgUrl)){
                        ShareImageUrl = AppConstants.App_ShareImageUrl;
                    }else{
                        ShareImageUrl = userXML.HeadImgUrl;
                    }

                    // App_ShareUserUrl is a format string. The current SysID fills its placeholder
                    // to build the invite link.
                    String shareUrl = String.format( AppConstants.App_ShareUserUrl,appCon.getSysID());
                    String shareContext =  getString(R.string.app_share);
                    ShareUtil.OKeyShare(EditUserActivity.this, getString(R.string.app_name)+"【邀请加入】", shareContext,shareUrl,ShareImageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rivHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the base class photo flow. Its results come back through the pick, take
                // and crop callbacks above.
                SelectPhoto(1,0);
            }
        });

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input screen is prefilled with the current name, or left empty when the name
                // is blank or still the placeholder. Both calls pass the same limits, 20 and 1.
                if (!CommFunClass.IsEmpty(userXML.UserName)&&!userXML.UserName.equals("请您修改名称")) {
                    ImportContextActivity.OpenInputText(EditUserActivity.this,20,1,userXML.UserName,"输入昵称","请输入你的昵称", EditUserActivity.Private_Activity_Result_UserName);
                }else{
                    ImportContextActivity.OpenInputText(EditUserActivity.this,20,1,"","输入昵称","请输入你的昵称", EditUserActivity.Private_Activity_Result_UserName);
                }
            }
        });

        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to "男" when no sex is known yet, so the picker always gets a
                // preselection.
                String sex = "男";
                if (!CommFunClass.IsEmpty(userXML.Sex)) {
                    sex = userXML.Sex;
                }
                ImportSexActivity.OpenInputSex(EditUserActivity.this,sex, EditUserActivity.Private_Activity_Result_Sex);
            }
        });

        tvTheLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to "一年级" when no label is set. The comma list passed below holds the
                // choices the label screen offers.
                String ctext = "一年级";
                if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
                    ctext = userXML.TheLabel;
                }
                ImportThelabelActivity.OpenInputThelabel(EditUserActivity.this,ctext,"一年级,二年级,三年级,四年级,五年级,六年级,初一,初二,初三,高一,高二,高三", EditUserActivity.Private_Activity_Result_Thelabel);
            }
        });

        tvSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ctext = "";
                if (!CommFunClass.IsEmpty(userXML.Signature)) {
                    ctext = userXML.Signature;
                }
                // Uses the signature request code with the limits 50 and 3, prefilled with the
                // current signature or empty.
                ImportContextActivity.OpenInputText(EditUserActivity.this,50,
                        3,ctext,"输入签名","请输入你的签名", EditUserActivity.Private_Activity_Result_Signature);
            }
        });

        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The starting date is read from the label text, not the model, so a date picked
                // earlier in this session is reused. "1990-01-01" is used when the label is empty.
                String birthday = tvBirthday.getText().toString();
                if(CommFunClass.IsEmpty(birthday)){
                    birthday = "1990-01-01";
                }
                MyAlertDialog.IChooseDateValue dateValue = new MyAlertDialog.IChooseDateValue(){
                    @Override
                    public void onChooseDateValue(String date) {
                        setBirthday(date);
                        tvBirthday.setText(date);
                    }
                };
                // The picker range is 1900 to 2016. A chosen date is sent to the server and shown
                // at once, without waiting for the response.
                MyDatePick.showDataPick(EditUserActivity.this,birthday,"选择出生年月",1900,2016,dateValue);
            }
        });
    }


    private void getUserInfo() {
        // Runs on a plain thread. On every path, including exceptions, exactly one message is
        // posted to getUserInfohandler.
        new Thread() {
            public void run() {
                // Status codes: 1 for HTTP 200 with the body in obj, the base error constants for
                // a bad status or no network, and -3 for an exception. Only on status 1 is
                // requestResult non-null.
                int handlerStatus = 0;
                String requestResult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        // The parameter map is encoded into the URL path by getHttpRequestXML. The
                        // POST has no request body.
                        String url = AppConstants.App_AppComUrl + "Main/getUserAllInfo/" + CommFunClass.getHttpRequestXML(requestXML);

                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        // Only a 5 second read timeout is set. The connect timeout stays at the
                        // HttpURLConnection default.
                        httpConnection.setReadTimeout(5000);

                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            requestResult = CommFunClass.getUTF8String(inputStream);
                            handlerStatus = 1;
                        } else {
                            handlerStatus = BaseConstants.Msg_Http_ReturnError;
                        }
                    } else {
                        handlerStatus = BaseConstants.Msg_Http_NetError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerStatus = -3;
                }
                Message msg = getUserInfohandler.obtainMessage();
                msg.what = handlerStatus;
                msg.obj = requestResult;
                getUserInfohandler.sendMessage(msg);
            }
        }.start();
    }

    private void setUserHeadIcon() {
        new Thread() {
            public void run() {
                try {
                    // Asks the server to switch the avatar record for this SysID and app
                    // directory. Any returned value except the exact string "false" is treated as
                    // the new image URL and saved locally.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("SysID", appCon.getSysID());
                        requestXML.put("AppDir", OssHelper.appRootDir);

                        String url = AppConstants.App_AppComUrl + "Main/setUserHeadIconNew/" + CommFunClass.getHttpRequestXML(requestXML);

                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);

                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            String requestResult = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn xmlReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(requestResult.getBytes()), xmlReturn);
                            if (!xmlReturn.Return.equals("false")) {
                                SettingSuccess("HeadImageUrl", xmlReturn.Return);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setBirthday(final String birthday) {
        new Thread() {
            public void run() {
                try {
                    // The setters share one pattern. If the cached network state is offline,
                    // nothing is sent and nothing is saved, while the screen still shows the new
                    // value.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        requestXML.put("Birthday", birthday);
                        String url = AppConstants.App_AppComUrl + "Main/setBirthday/" + CommFunClass.getHttpRequestXML(requestXML);
                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);
                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            String requestResult = CommFunClass.getUTF8String(inputStream);

                            XmlGetReturn xmlReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(requestResult.getBytes()), xmlReturn);
                            // Only the exact string "true" confirms the save. Any other reply, a
                            // non-200 status or an exception leaves the local login info
                            // unchanged.
                            if (xmlReturn.Return.equals("true")) {
                                SettingSuccess("Birthday", birthday);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setUserName(final String username) {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        requestXML.put("UserName", username);
                        String url = AppConstants.App_AppComUrl + "Main/setUserName/" + CommFunClass.getHttpRequestXML(requestXML);
                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);
                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            String requestResult = CommFunClass.getUTF8String(inputStream);

                            XmlGetReturn xmlReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(requestResult.getBytes()), xmlReturn);
                            if (xmlReturn.Return.equals("true")) {
                                SettingSuccess("UserName", username);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setSignature(final String signature) {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        requestXML.put("Signature", signature);
                        String url = AppConstants.App_AppComUrl + "Main/setSignature/" + CommFunClass.getHttpRequestXML(requestXML);
                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);
                        // Calling getResponseCode is what actually sends this request. The body is
                        // never read, so the signature is never passed to SettingSuccess.
                        httpConnection.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setUserSex(final String sex) {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        requestXML.put("Sex", sex);
                        String url = AppConstants.App_AppComUrl + "Main/setUserSex/" + CommFunClass.getHttpRequestXML(requestXML);

                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);
                        // Same flow as setBirthday. A confirmed reply saves the sex under the key
                        // "Sex".
                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            String requestResult = CommFunClass.getUTF8String(inputStream);

                            XmlGetReturn xmlReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(requestResult.getBytes()), xmlReturn);
                            if (xmlReturn.Return.equals("true")) {
                                SettingSuccess("Sex", sex);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setTheLabel(final String thelabel) {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> requestXML = new HashMap<>();
                        requestXML.put("UserID", appCon.getSysID());
                        requestXML.put("TheLabel", thelabel);
                        String url = AppConstants.App_AppComUrl + "Main/setThelabel/" + CommFunClass.getHttpRequestXML(requestXML);

                        HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setReadTimeout(5000);
                        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpConnection.getInputStream();
                            String requestResult = CommFunClass.getUTF8String(inputStream);

                            XmlGetReturn xmlReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(requestResult.getBytes()), xmlReturn);
                            if (xmlReturn.Return.equals("true")) {
                                // The key "Thelabel" must match the string tested in
                                // SettingSuccess exactly. Any other spelling would fall through
                                // and keep the old label.
                                SettingSuccess("Thelabel", thelabel);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Called from the worker threads. It rebuilds the complete login record from the current
     * config and replaces only the field named by savekey. For example, ("Sex", "女") takes the sex
     * from savevalue and the name, rank, birthday, label and avatar URL from appCon.
     */
    private void SettingSuccess(String savekey, String savevalue) {
        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
        XmlGetRegAppLogin loginInfo = new XmlGetRegAppLogin();
        loginInfo.SysID = appCon.getSysID();
        if (savekey.equals("UserName")) {
            // The apostrophe substitution is applied again here, so a name saved through this path
            // never holds "'" even if a caller skipped it.
            loginInfo.UserName = savevalue.replace("'", "‘");
        } else {
            loginInfo.UserName = appCon.getUserName();
        }
        // Rank and SysID always come from the config, because no setter here passes them as keys.
        loginInfo.UserRank = appCon.getUserRank();
        if (savekey.equals("Birthday")) {
            loginInfo.Birthday = savevalue;
        } else {
            loginInfo.Birthday = appCon.getBirthday();
        }
        if (savekey.equals("Sex")) {
            loginInfo.Sex = savevalue;
        } else {
            loginInfo.Sex = appCon.getSex();
        }
        if (savekey.equals("Thelabel")) {
            loginInfo.TheLabel = savevalue;
        } else {
            loginInfo.TheLabel = appCon.getTheLabel();
        }
        if (savekey.equals("HeadImageUrl")) {
            loginInfo.HeadImgUrl = savevalue;
        } else {
            loginInfo.HeadImgUrl = appCon.getHeadImgUrl();
        }
        // Writes the merged record through the global app object. The second argument is always an
        // empty string here.
        GlobalApp.getGlobalApp().SaveLoginInfo(loginInfo,"");

    }

}
