package com.zaldevel.baseclass;

/**
 * 普通页面基类：进度框与Activity登记都来自BaseFragmentActivity
 */
public class BaseActivity extends BaseFragmentActivity {

}
