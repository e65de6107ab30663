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
     * 类型
     */
    public String deposer_type;

    /**
     * 状态
     */
    public String status;

    /**
     * 号码个数
     */
    public int code_list_num;

    /**
     * 中奖人参与次数
     */
    public String luck_join_num;
    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 中奖人昵称
     */
    public String winnerName;

    /**
     * 中奖人ID
     */
    public String luck_uid;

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
     * 商品ID
     */
    public String good_id;

    public String sumTimes;

    public String minTimes;

    public String deposerType;

    public String points;

    /**
     * 号码列表
     */
    public String code_list;

    /**
     * 成本价
     */
    public String costPrice;

    /**
     * 单价
     */
    public String unit_price;

    /**
     * 最少参与次数
     */
    public String min_times;

    /**
     * 参与记录
     */
    public String participant_record;


    /*
     * The fields below are the ones the parser fills; each comment names the key it reads.
     */
    /** init_times */
    public String init_times;
    /** sum_times */
    public String sum_times;
    /** nper_create_time */
    public String nper_create_time;
    /** nper_open_time */
    public int nper_open_time;
    /** luck_order_id */
    public String winnerId;
    /** deposer_name */
    public String deposer_name;
    /** reg_ip */
    public String reg_ip;

    /**
     * Keep this constructor; reflective builders need a no-argument constructor.
     */
    public ProductSummary() {

    }
}
