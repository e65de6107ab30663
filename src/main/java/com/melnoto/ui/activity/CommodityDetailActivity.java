package com.melnoto.ui.activity;

/**
 * 商品详情: the screen NextCommodityActivity shows, under the name most callers start; the extras
 * carry "commodity_id".
 */
public class CommodityDetailActivity extends NextCommodityActivity {
}
