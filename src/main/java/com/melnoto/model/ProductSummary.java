package com.melnoto.model;

/**
 * The no-argument constructor lets a field-by-field mapper build instances and then assign values.
 */
public class ProductSummary {

    /**
     * 物品ID
     */
    public String nper_id;
    /**
     * 物品名称
     */
    public String name;
    /**
     * 物品图片
     */
    public String img_path;

    public String pic_list;

    /**
     * 用户头像
     */
    public String user_face;

    public String nickname;

    /**
     * 总额
     */
    public String totalAmount;

    /**
     * 周期
     */
    public String period;

    /**
     * 状态
     */
    public int status;

    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 中奖人昵称
     */
    public String winnerName;

    /**
     * 地址
     */
    public String address;

    /**
     * joinCount is an int while the similar counts are strings, so the two kinds cannot be
     * compared without conversion.
     */
    public int joinCount;

    /**
     * 中奖号码
     */
    public String luck_num;

    /**
     * 物品数量
     */
    public String totalNum;

    public String sumTimes;

    public String minTimes;

    public String deposerType;

    public String points;

    /**
     * 剩余
     */
    public String remark;

    /**
     * 成本价
     */
    public String costPrice;

    /**
     * 市场价格
     */
    public String marketPrice;

    /**
     * 原先的价格
     */
    public String originalPrice;

    /**
     * 单价
     */
    public String unitPrice;


    /*
     * The fields below are the ones the parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String cost;
    /** sum_times */
    public String buyNum;
    /** nper_create_time */
    public String joinedNum;
    /** nper_open_time */
    public int count;
    /** luck_order_id */
    public String winnerId;
    /** deposer_name */
    public String soldNum;
    /** reg_ip */
    public String userId;

    /**
     * Keep this constructor; reflective builders need a no-argument constructor.
     */
    public ProductSummary() {

    }
}
