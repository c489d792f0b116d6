package com.galravex.cloudphone.bean

/**
 *Description:sdk設定失敗時，是否顯示拉起帳號綁定頁面
 */
data class ShowSdkFailGuideBean(var showSdkFailGuide: Boolean = false,//是否顯示sdk調取失敗指引頁
                                var errorPageUrl: String = "",//錯誤提示頁面地址
                                var pullSdkFailBindPhonePageUrl: String = "")//拉起綁定手機頁面
