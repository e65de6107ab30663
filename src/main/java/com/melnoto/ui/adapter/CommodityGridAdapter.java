/*
 * Binds a list of LotteryItem records to grid cells that show name, picture, a progress bar of
 * participants against total times and a blue-tinted percentage, reusing cells through a holder
 * kept in each view's tag. Each cell wires two clicks. Tapping rv_commodity_quan posts the goods
 * id for the next period and, on code "200", opens NextCommodityActivity for result, which needs
 * mContext to be an Activity because it is cast. The detail button adds the item to the cart: it
 * is saved locally through CartDao when the stored session id is empty, otherwise it is posted to
 * the server, and success is broadcast as a CartAddedEvent. Both requests share one error listener
 * and build their retry policy with getRetryPolicy, and after either cart path a registered
 * CartAnimationListener gets the picture's drawable and window position.
 */
package com.melnoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.LotteryItem;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityGridAdapter extends BaseAdapter{

    /**
     * Kept by reference, so changes the caller makes to this list show up in getCount and getView.
     */
    private List<LotteryItem> items;
    private Context mContext;
    /**
     * Stays null until setAnimationListener is called, and the cart click checks for null before
     * using it.
     */
    private CartAnimationListener animationListener;
    public Navigator callback;
    /**
     * Used only on the cart path taken when the stored session id is empty.
     */
    private CartDao cartStore;
    public CartJsonBuilder cartJsonBuilder = new CartJsonBuilder(mContext);
    private boolean isLoading=false;
    
	//商品列表适配器  
	public  CommodityGridAdapter(List<LotteryItem> items, Context mContext,Navigator callback){
		this.items=items;
		this.mContext=mContext;
		this.callback=callback;
		// The DAO is built from the same context handed in for inflation and toasts.
		cartStore=new CartDao(mContext);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered or shrunk.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommodityViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.commodity_gridview_item, null);
			holder=new CommodityViewHolder();
            holder.introduceText=(TextView) convertView.findViewById(R.id.tv_commodity_introduce);
            holder.picView=(ImageView) convertView.findViewById(R.id.iv_commodity_pic);
            holder.tenView = (ImageView) convertView.findViewById(R.id.iv_commodity_ten);
            holder.scheduleText = (TextView) convertView.findViewById(R.id.tv_commodity_schedule);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_commodity_progressbar);
            holder.detailButton=(Button) convertView.findViewById(R.id.btn_lndiana_jiondetail);

			holder.quanLayout = (RelativeLayout) convertView.findViewById(R.id.rv_commodity_quan);
			
			//往 View添加一个 tag(ViewHolder) 减少findView次数  
			convertView.setTag(holder);
		} else{  
            // A recycled cell brings back the holder stored on its first inflate, so no
            // findViewById calls are repeated.
            holder = (CommodityViewHolder) convertView.getTag();  
		}

		final LotteryItem item=items.get(position);
        //添加数据
        holder.introduceText.setText(item.name);
        // progress is a fraction string; "0.256" gives 25.6, and Math.floor returns the double
        // 25.0, so the label reads "25.0%".
        Double status=Double.valueOf(item.progress)*100;
        // Integer.valueOf throws NumberFormatException if sum_times or participant_num is not a
        // plain integer.
        final int buyNum=Integer.valueOf(item.sum_times);
        int joinNum=Integer.valueOf(item.participant_num);
        // With 1000 total times and 256 participants the bar fills about a quarter.
        holder.progressBar.setMax(buyNum);
		holder.progressBar.setProgress(joinNum);
        String str_schedule=mContext.getString(R.string.lndiana_schedule,Math.floor(status)+"%");
        SpannableString ss_schedule = new SpannableString(str_schedule);
        // Colours from index 4 to the end, so the first four characters of the formatted label
        // keep the default colour; setSpan throws if the label is shorter than four characters.
        ss_schedule.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_blue)), 4, ss_schedule.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.scheduleText.setText(ss_schedule);
		// Both branches set visibility because a recycled cell may still show the flag from an
		// earlier item; only type "2" shows it.
		if(item.deposer_type.equals("2")){
			holder.tenView.setVisibility(View.VISIBLE);
		}else{
			holder.tenView.setVisibility(View.GONE);
		}
		holder.progressBar.setMax(Integer.valueOf(item.sum_times));
		if(item.participant_num.equals(null) &&item.participant_num!=null&&item.participant_num.equals("null")){
			holder.progressBar.setProgress(Integer.valueOf(item.participant_num));
		}
		String imageUrl = item.image_src;
        // The watch drawable shows while loading and on failure, and loading into the recycled
        // ImageView replaces that view's earlier Glide request.
        Glide.with(mContext).load(imageUrl).placeholder(R.drawable.watch).error(R.drawable.watch).into(holder.picView);
		
		//点击全
		holder.quanLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, so a recycled cell always uses the item
				// at its current position.
				loadNextNper(item.good_id);
			}
		});
        
		//添加进购物车
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session id and user id are read from shared app preferences on each click,
				// not when the cell is bound.
				String userSid=AppPrefs.getInstance(APP.context).getUserSid();
				String uid=AppPrefs.getInstance(APP.context).getUserId();
				// An empty session id stores the item on the device, and any other value sends uid
				// and session id to the server.
				if(userSid.equals("") ) {
					DetailedInfo newItem=new DetailedInfo();
					newItem.setNper_id(item.nper_id);
					newItem.setSumTimes(item.sum_times);
					newItem.setMinTimes(item.min_times);
					newItem.setName(item.name);
					// Remaining count is total minus participants, e.g. 1000 - 256 stores "744".
					newItem.setNum(String.valueOf(Integer.valueOf(item.sum_times)-Integer.valueOf(item.participant_num) ));
					newItem.setImageSrc(item.image_src);
					newItem.setUnitPrice(item.unit_price);
					newItem.setRemainNum(item.remain_num);
					newItem.setDeposerType(item.deposer_type);
					// The local entry's quantity is the item's minimum purchase count.
					newItem.setDetailedComnum(Integer.valueOf(item.min_times));
					cartStore.saveGoods(newItem);
				}else{
					// The server request also adds min_times as the quantity.
					addToCart(uid,userSid,item.nper_id,item.min_times);
				}
                //动画效果的事件传递
				if(animationListener != null){
					int[] startLocation = new int[2];
					// Fills startLocation with the picture's x and y in window coordinates.
					holder.picView.getLocationInWindow(startLocation);
					Drawable drawable =  holder.picView.getDrawable();
					animationListener.onAnimate(drawable, startLocation,position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 设置动画监听器
	 */
	public void setAnimationListener(CartAnimationListener cartAnimationListener) {
		this.animationListener = cartAnimationListener;
	}
	/**
	 * Implemented by the host to animate a picture from the start point; position is the grid
	 * index that was tapped.
	 */
	public static interface CartAnimationListener{
		public void onAnimate(Drawable drawable, int[] start,int position);
	}
	/**
	 * Holds one cell's views so rebinding avoids repeated lookups.
	 */
	public class CommodityViewHolder{
		public TextView introduceText,scheduleText;
        public ImageView picView;
        public ImageView tenView;
        public Button detailButton;
		public ProgressBar progressBar;
		public RelativeLayout quanLayout;
	}
    //添加购物车
    public void addToCart(String uid,String session_id,String nper_id,String num){
        // These four entries are the POST form fields for the cart request.
        Map<String, String> map =new HashMap<String, String>();
        map.put("uid",uid);
        map.put("session_id",session_id);
        map.put("nper_id",nper_id);
        map.put("num",num);
        StringParamsRequest request=new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Cart/addCart",addCartListener,errorListener,map);
        request.setRetryPolicy(getRetryPolicy());
        // The request is queued with this adapter as its tag.
        RequestManager.getInstance().addRequest(request,this);
    }


    /**
     * Runs only after the request started by addToCart succeeds at the transport level; transport
     * failures go to errorListener instead.
     */
    public Response.Listener<String> addCartListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleAddCartResponse(response);
        }
        private void handleAddCartResponse(String response){
            Logger.logError("加入购物车="+response);
           // Code "200" broadcasts the new cart count taken from the response; any other code
           // shows the server's message.
           if (JsonParser.getCode(response).equals("200")){
               String cartNum=JsonParser.getCartNum(response);
               // Listeners such as a cart badge learn the new count through the event bus, not
               // through this adapter.
               de.greenrobot.event.EventBus.getDefault().post(new CartAddedEvent(cartNum));//加入购物车，广播出去
           }else{
               Toast.makeText(mContext, JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
           }
        }
    };

    //点击进入下一期商品
    public void loadNextNper(String goods_id){
        Map<String, String> map =new HashMap<String, String>();
        map.put("goods_id",goods_id);
        StringParamsRequest request=new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/nextNper",nextNperListener,errorListener,map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }

    public Response.Listener<String> nextNperListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleNextNperResponse(response);
        }
        private void handleNextNperResponse(String response){
            // On "200" the response's nper_id is passed to the next screen as "commodity_id".
            if (JsonParser.getCode(response).equals("200")){
                String nper_id=JsonParser.getNperId(response);
                // Started for result with request code 3, which the host Activity can match in
                // onActivityResult.
                Intent intent=new Intent(mContext, NextCommodityActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("commodity_id",nper_id);
                intent.putExtras(bundle);
                ((Activity)mContext).startActivityForResult(intent,3);
            }else{
                Toast.makeText(mContext, JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Only timeout, server and no-connection errors show a toast; any other VolleyError is dropped
     * silently.
     */
    public Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                Toast.makeText(mContext, R.string.base_msg_timeout, Toast.LENGTH_SHORT).show();
            }else if (error instanceof ServerError){
                Toast.makeText(mContext, R.string.base_msg_errorrequest, Toast.LENGTH_SHORT).show();
            }else if (error instanceof NoConnectionError){
                Toast.makeText(mContext, R.string.base_msg_nolink, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * A new policy is built for each request because DefaultRetryPolicy counts its own retries;
     * 10000 ms, one retry and multiplier 1 give the retry a 20000 ms timeout.
     */
    public RetryPolicy getRetryPolicy(){
        return new DefaultRetryPolicy(10000, // 超时时间
        		  1, // 最大重试次数
        		  1f);
    }
}
