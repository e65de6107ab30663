/*
 * Mutable record for one listed item, holding identifiers, display text, unit price and minimum
 * times as strings alongside int counters and a checked flag. Callers build it either empty and
 * fill it through setters or fields, or in one step through the ten-argument constructor. Text
 * values stay unparsed, so arithmetic on price or times needs parsing by the caller. Nothing keeps
 * remainNum, detailedComnum and the string counts consistent with each other.
 */
package com.melnoto.model;

/**
 * 描述信息
 */
public class DetailedInfo {
    /**
     * Neither constructor nor any setter writes id, so it stays 0 unless a caller assigns the
     * field directly.
     */
    public int id;

    public String nper_id;
    /**
     * 商品累计数量
     */
    public String sumTimes;
    /**
     * 商品名称
     */
    public String name;
    /**
     * 商品图片
     */
    public String imageSrc;
    /**
     * 商品编号
     */
    public String num;
    /**
     * 商品最小次数
     */
    public String minTimes;
    /**
     * 商品单价
     */
    public String unitPrice;
    /**
     * 商品类型
     */
    public String deposerType;
    /**
     * 剩余数量
     */
    public int remainNum;

    public int detailedComnum;
    /**
     * 购物车id
     */
    public String cartId;

    /**
     * No accessor exists for this flag; it starts false under both constructors and is read or
     * toggled through the field.
     */
    public boolean isChecked;

    /**
     * Leaves every field at its default: null strings, 0 for the ints and false for isChecked.
     */
    public DetailedInfo() {

    }

    /**
     * Assigns ten fields in parameter order, while id, cartId and isChecked keep their defaults.
     * detailedComnum comes just before remainNum, so swapping those two int arguments still
     * compiles and stores each value in the wrong field.
     */
    public DetailedInfo(String nper_id, String sumTimes, String name, String imageSrc, String num, String minTimes, String unitPrice, String deposerType, int detailedComnum, int remainNum) {
        this.nper_id = nper_id;
        this.sumTimes = sumTimes;
        this.name = name;
        this.imageSrc = imageSrc;
        this.num = num;
        this.minTimes = minTimes;
        this.unitPrice = unitPrice;
        this.deposerType = deposerType;
        this.detailedComnum = detailedComnum;
        this.remainNum = remainNum;
    }

    public String getNper_id() {
        return nper_id;
    }

    public void setNper_id(String nper_id) {
        this.nper_id = nper_id;
    }

    public String getSumTimes() {
        return sumTimes;
    }

    public void setSumTimes(String sumTimes) {
        this.sumTimes = sumTimes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public String getMinTimes() {
        return minTimes;
    }

    public void setMinTimes(String minTimes) {
        this.minTimes = minTimes;
    }

    public int getDetailedComnum() {
        return detailedComnum;
    }

    public void setDetailedComnum(int detailedComnum) {
        this.detailedComnum = detailedComnum;
    }

    public String getDeposerType() {
        return deposerType;
    }

    public void setDeposerType(String deposerType) {
        this.deposerType = deposerType;
    }

    @Override
    public String toString() {
        // Labels several fields in snake_case, such as sum_times for sumTimes, and prints a null
        // string as 'null' inside the quotes.
        return "DetailedInfo{" +
                "id=" + id +
                ", detailedComnum=" + detailedComnum +
                ", nper_id='" + nper_id + '\'' +
                ", sum_times='" + sumTimes + '\'' +
                ", name='" + name + '\'' +
                ", image_src='" + imageSrc + '\'' +
                ", num='" + num + '\'' +
                ", cart_id='" + cartId + '\'' +
                ", min_times='" + minTimes + '\'' +
                ", unit_price='" + unitPrice + '\'' +
                ", deposer_type='" + deposerType + '\'' +
                ", remain_num=" + remainNum +
                ", isChecked=" + isChecked +
                '}';
    }
}
