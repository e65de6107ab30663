/*
 * Serializable record of one winning entry, with every value held as a string and a getter and
 * setter pair for each field. Setters store their argument as given, so no checks bind the played
 * count to the total count or the number to the period. No serialVersionUID is declared, so Java
 * derives one from the class shape, and adding or renaming a field breaks reading streams written
 * before the change.
 */
package com.melnoto.model;

import java.io.Serializable;

/**
 * 中奖记录
 */
public class WinningRecord implements Serializable {
    /**
     * '名字'
     */
    public String commodityname;

    /**
     * '商品ID
     */
    public String commodityid;

    /**
     * '商品图片'
     */
    public String commodityImg;

    /**
     * '总人次'
     */
    public String winningalways;

    /**
     * '参与人次'
     */
    public String winningplayed;

    /**
     * '中奖号码'
     */
    public String winningnumber;

    /**
     * '当前期'
     */
    public String winningperiod;

    /**
     * '开奖时间'
     */
    public String winningtime;

    /**
     * 中奖状态
     */
    public String winstatus;

    /**
     * Index image path, written and read through setIndex_img and getIndex_img like the other
     * fields.
     */
    public String index_img;

    /**
     * 当前用户参与了多少次
     */
    public String winsjoinnum;

    /**
     * 中奖人用户id
     */
    public String winslucky_uid;

    /**
     * 中奖人用户名字
     */
    public String winslucky_user;

    /**
     * 商品期id
     */
    public String commoditynperid;

    /**
     * 中奖记录id
     */
    public String win_record_id;

    /**
     * 中奖人幸运号
     */
    public String winslucky_id;

    /**
     * Each getter returns the stored string unchanged, which is null until a setter or direct
     * field write runs.
     */
    public String getCommodityname() {
        return commodityname;
    }

    public void setCommodityname(String commodityname) {
        this.commodityname = commodityname;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public String getCommodityImg() {
        return commodityImg;
    }

    public void setCommodityImg(String commodityImg) {
        this.commodityImg = commodityImg;
    }

    public String getWinningalways() {
        return winningalways;
    }

    /**
     * Totals and played counts are text, so comparing them as strings puts "30" after "100"; parse
     * both to numbers before comparing them or computing the remaining count.
     */
    public void setWinningalways(String winningalways) {
        this.winningalways = winningalways;
    }

    public String getWinningplayed() {
        return winningplayed;
    }

    public void setWinningplayed(String winningplayed) {
        this.winningplayed = winningplayed;
    }

    public String getWinningnumber() {
        return winningnumber;
    }

    public void setWinningnumber(String winningnumber) {
        this.winningnumber = winningnumber;
    }

    public String getWinningperiod() {
        return winningperiod;
    }

    public void setWinningperiod(String winningperiod) {
        this.winningperiod = winningperiod;
    }

    public String getWinningtime() {
        return winningtime;
    }

    public void setWinningtime(String winningtime) {
        this.winningtime = winningtime;
    }

    /**
     * Status is stored as text, with no check against a fixed set of values.
     */
    public void setWinstatus(String winstatus) {
        this.winstatus = winstatus;
    }

    public String getIndex_img() {
        return index_img;
    }

    public void setIndex_img(String index_img) {
        this.index_img = index_img;
    }

    public String getWinsjoinnum() {
        return winsjoinnum;
    }

    public void setWinsjoinnum(String winsjoinnum) {
        this.winsjoinnum = winsjoinnum;
    }

    public String getWinslucky_uid() {
        return winslucky_uid;
    }

    public void setWinslucky_uid(String winslucky_uid) {
        this.winslucky_uid = winslucky_uid;
    }

    public String getWinslucky_user() {
        return winslucky_user;
    }

    public void setWinslucky_user(String winslucky_user) {
        this.winslucky_user = winslucky_user;
    }

    public String getCommoditynperid() {
        return commoditynperid;
    }

    public void setCommoditynperid(String commoditynperid) {
        this.commoditynperid = commoditynperid;
    }

    public String getWin_record_id() {
        return win_record_id;
    }

    public void setWin_record_id(String win_record_id) {
        this.win_record_id = win_record_id;
    }

    /**
     * Returns the winner's lucky number, which stays text, so leading zeros in the stored value
     * are kept.
     */
    public String getWinslucky_id() {
        return winslucky_id;
    }

    public void setWinslucky_id(String winslucky_id) {
        this.winslucky_id = winslucky_id;
    }


}
