/*
 * Keeps the app's settings and session values in one private SharedPreferences file, with a get
 * and set method per key, mostly as strings and two as ints. Each getter returns the stored value,
 * or a fixed default when the key is absent. Each setter writes through one shared Editor and
 * commits at once, so the value is on disk when the call returns. Callers get an object through
 * getInstance with any Context. Apart from the preferences handle and its editor, the object holds
 * no state.
 */
package com.melnoto.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
	/**
	 * Read by getInstance, which returns it only when it is non-null.
	 */
	private static AppPrefs instance;
	private SharedPreferences prefs;
	/**
	 * A single Editor is created at construction and reused by every setter. Each put is followed
	 * by commit, so no change is left pending between calls.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Returns instance when it is set; otherwise it builds a new AppPrefs from the context. Every
	 * object opens the same file, so a value written through one object can be read through
	 * another.
	 */
	public static AppPrefs getInstance(Context context){
		return instance == null ? new AppPrefs(context) : instance;
	}
	
	/**
	 * Opens the "SP_YYG" file with MODE_PRIVATE, so the file is private to the app, and creates
	 * the editor that the setters share. context must be non-null.
	 */
	public AppPrefs(Context context){
		// prefs is null on a freshly built object, so the file and editor are set up during each
		// construction.
		if (prefs == null) {
			prefs = context.getSharedPreferences("SP_YYG", Context.MODE_PRIVATE);
			editor = prefs.edit();
		}
	}
	
	public String getAibeiPayOpen(){
		// Returns "" when the key was never written, as most getters here do. The flag is stored
		// as a string, not a boolean.
		return prefs.getString("aibei_pay_open", "");
	}
	
	public void setAibeiPayOpen(String aibei_pay_open){
		editor.putString("aibei_pay_open", aibei_pay_open);
		// commit writes synchronously and returns a success flag, which is ignored here. Every
		// setter in this class uses the same put-then-commit steps.
		editor.commit();
	}
	
	public String getAliPayOpen(){
		return prefs.getString("ali_pay_open", "");
	}
	
	public void setAliPayOpen(String ali_pay_open){
		editor.putString("ali_pay_open", ali_pay_open);
		editor.commit();
	}
	
	public String getWxPayOpen(){
		return prefs.getString("wx_pay_open", "");
	}
	
	public void setWxPayOpen(String wx_pay_open){
		editor.putString("wx_pay_open", wx_pay_open);
		editor.commit();
	}
	
	public String getQqLoginOpen(){
		return prefs.getString("qq_login_open", "");
	}
	
	public void setQqLoginOpen(String qq_login_open){
		editor.putString("qq_login_open", qq_login_open);
		editor.commit();
	}
	
	public String getWechatLoginOpen(){
		return prefs.getString("wechat_login_open", "");
	}
	
	public void setWechatLoginOpen(String wechat_login_open){
		editor.putString("wechat_login_open", wechat_login_open);
		editor.commit();
	}
	
	public String getSinaLoginOpen(){
		return prefs.getString("sina_login_open", "");
	}
	
	public void setSinaLoginOpen(String sina_login_open){
		editor.putString("sina_login_open", sina_login_open);
		editor.commit();
	}
	
	public String getAppNewOpen(){
		return prefs.getString("app_new_open", "");
	}
	
	public void setAppNewOpen(String app_new_open){
		editor.putString("app_new_open", app_new_open);
		editor.commit();
	}
	
	/**
	 * The five ai_ keys have getters but no setters in this class. Each returns "" until that key
	 * exists in the file.
	 */
	public String getAiAppid(){
		return prefs.getString("ai_appid", "");
	}
	
	public String getAiAppkey(){
		return prefs.getString("ai_appkey", "");
	}
	
	public String getAiAppaccount(){
		return prefs.getString("ai_appaccount", "");
	}
	
	public String getAiAppnotify(){
		return prefs.getString("ai_appnotify", "");
	}
	
	public String getAiAppplat(){
		return prefs.getString("ai_appplat", "");
	}
	
	public String getShare() {
		return prefs.getString("share", "");
	}
	
	public void setShare(String share) {
		editor.putString("share", share);
		editor.commit();
	}
	
	public String getSource(){
		return prefs.getString("source", "");
	}
	
	public void setSource(String source){
		editor.putString("source", source);
		editor.commit();
	}
	
	public String getUserName(){
		return prefs.getString("user_name", "");
	}
	
	public void setUserName(String user_name){
		editor.putString("user_name", user_name);
		editor.commit();
	}
	
	public String getUserPic(){
		// Reads the key "user_pice", the same key that setUserPic writes. Renaming one key without
		// the other would make stored values unreadable.
		return prefs.getString("user_pice", "");
	}
	
	public void setUserPic(String picUrl){
		editor.putString("user_pice", picUrl);
		editor.commit();
	}
	
	/**
	 * goods_share_url can only be written here; this class has no getter for it.
	 */
	public void setGoodsShareUrl(String goods_share_url) {
		editor.putString("goods_share_url", goods_share_url);
		editor.commit();
	}
	
	public String getGraphicDetails() {
		return prefs.getString("graphic_details", "");
	}
	
	public void setGraphicDetails(String details) {
		editor.putString("graphic_details", details);
		editor.commit();
	}
	
	public String getCalculationDetails(){
		return prefs.getString("calculation_details", "");
	}
	
	public void setCalculationDetails(String url){
		editor.putString("calculation_details", url);
		editor.commit();
	}
	
	public void setUserAgreement(String user_agreement) {
		editor.putString("user_agreement", user_agreement);
		editor.commit();
	}
	
	public String getServiceProvision(){
		return prefs.getString("service_provision", "");
	}
	
	public void setServiceProvision(String url){
		editor.putString("service_provision", url);
		editor.commit();
	}
	
	public String getCommonProblem() {
		return prefs.getString("common_problem", "");
	}
	
	public void setCommonProblem(String url){
		editor.putString("common_problem", url);
		editor.commit();
	}
	public String getAbout(){
		return prefs.getString("about", "");
	}
	
	public void setAbout(String url) {
		editor.putString("about", url);
		editor.commit();
	}
	
	public String getUserId() {
		return prefs.getString("user_id", "");
	}
	
	public void setUserId(String user_id) {
		editor.putString("user_id", user_id);
		editor.commit();
	}
	
	public String getOtherUserId() {
		return prefs.getString("other_user_id", "");
	}
	
	public void setOtherUserId(String other_user_id) {
		editor.putString("other_user_id", other_user_id);
		editor.commit();
	}
	
	public String getUserSid() {
		return prefs.getString("user_sid", "");
	}
	
	public void setUserSid(String user_sid) {
		editor.putString("user_sid", user_sid);
		editor.commit();
	}
	
	/**
	 * save_cart has a getter only. It returns "" unless the key is already present in the file.
	 */
	public String getSaveCart(){
		return prefs.getString("save_cart", "");
	}
	
	public String getMoney() {
		// The key is "recharge_money", not "money"; setMoney writes the same key.
		return prefs.getString("recharge_money", "");
	}
	
	public void setMoney(String money) {
		editor.putString("recharge_money", money);
		editor.commit();
	}
	
	public String getBalance() {
		return prefs.getString("balance", "");
	}
	
	public void setBalance(String balance) {
		editor.putString("balance", balance);
		editor.commit();
	}
	
	public String getPassword() {
		return prefs.getString("password", "");
	}
	
	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}
	
	public String getPersonalOrOther() {
		return prefs.getString("personal_or_other", "");
	}
	
	public void setPersonalOrOther(String js_type) {
		editor.putString("personal_or_other", js_type);
		editor.commit();
	}
	
	public String getJump() {
		return prefs.getString("jump", "");
	}
	
	public void setJump(String jump) {
		editor.putString("jump", jump);
		editor.commit();
	}
	
	public void setLoginFirst(String first) {
		editor.putString("login_first", first);
		editor.commit();
	}
	
	public String getLoginFirst() {
		// Unlike most getters, this one defaults to "1". A login_first that was never written
		// reads as "1" until setLoginFirst stores another value.
		return prefs.getString("login_first", "1");
	}
	
	public String getLoginTypeString() {
		return prefs.getString("login_type_string", "");
	}
	
	public void setLoginTypeString(String login_type_string) {
		editor.putString("login_type_string", login_type_string);
		editor.commit();
	}
	
	public String getThirdLogin() {
		// Defaults to "0" when the key is unset, as getWxPays and getWxqqLs also do.
		return prefs.getString("third_login", "0");
	}
	
	public void setThirdLogin(String thirdLogin) {
		editor.putString("third_login", thirdLogin);
		editor.commit();
	}
	
	public void setUnionid(String unionid) {
		editor.putString("unionid", unionid);
		editor.commit();
	}
	
	public String getUnionid() {
		return prefs.getString("unionid", "");
	}
	
	public String getRegistPhone(){
		return prefs.getString("regist_phone", "");
	}
	
	public void setRegistPhone(String regist_phone){
		editor.putString("regist_phone", regist_phone);
		editor.commit();
	}
	
	public void setSplashActivity(String openActivity){
		editor.putString("splash_activity", openActivity);
		editor.commit();
	}
	
	public String getSplashActivity() {
		return prefs.getString("splash_activity", "");
	}
	
	public void setOrderId(String orderId) {
		// The key is spelled "oreder_iud", and this class has no getter for it.
		editor.putString("oreder_iud", orderId);
		editor.commit();
	}
	
	public String getWxApps() {
		return prefs.getString("wx_apps", "");
	}
	
	public void setWxApps(String wx_apps) {
		editor.putString("wx_apps", wx_apps);
		editor.commit();
	}
	
	public String getWxAppk() {
		return prefs.getString("wx_appk", "");
	}
	
	public void setWxAppk(String wx_appk) {
		editor.putString("wx_appk", wx_appk);
		editor.commit();
	}
	
	public String getQqAppid() {
		return prefs.getString("qq_appid", "");
	}
	
	public void setQqAppid(String qq_appid) {
		editor.putString("qq_appid", qq_appid);
		editor.commit();
	}
	
	public String getWxPays() {
		return prefs.getString("wx_pays", "0");
	}
	
	public void setWxPays(String wxPays) {
		editor.putString("wx_pays", wxPays);
		editor.commit();
	}
	
	public String getWxqqLs() {
		return prefs.getString("wxqq_ls", "0");
	}
	
	public void setWxqqLs(String wxqqLs) {
		editor.putString("wxqq_ls", wxqqLs);
		editor.commit();
	}
	
	public String getAliPayaccount() {
		return prefs.getString("ali_payaccount", "");
	}
	
	public void setAliPayaccount(String ali_payaccount) {
		editor.putString("ali_payaccount", ali_payaccount);
		editor.commit();
	}
	
	public String getAliPayid() {
		return prefs.getString("ali_payid", "");
	}
	
	public void setAliPayid(String ali_payid) {
		editor.putString("ali_payid", ali_payid);
		editor.commit();
	}
	
	public String getSaveCom(){
		return prefs.getString("save_com", "");
	}
	
	public void setSaveCom(String com){
		editor.putString("save_com", com);
		editor.commit();
	}
	
	public void setWxType(String wxType) {
		editor.putString("wx_type", wxType);
		editor.commit();
	}
	
	public int getNperId() {
		// Returns 0 when the key is absent. getInt throws ClassCastException if the key holds a
		// non-int value, so nper_id and win_num should be written only through the int setters.
		return prefs.getInt("nper_id", 0);
	}
	
	public void setNperId(int nperId) {
		editor.putInt("nper_id", nperId);
		editor.commit();
	}
	
	public int getWinNum() {
		return prefs.getInt("win_num", 0);
	}
	
	public void setWinNum(int winNum) {
		editor.putInt("win_num", winNum);
		editor.commit();
	}
	
	/**
	 * cid can only be written here, like wx_type; this class has no getter for either.
	 */
	public void setCid(String cid) {
		editor.putString("cid", cid);
		editor.commit();
	}
}
