/*
 * A cart quantity stepper made of a minus button, a number label and a plus button, plus a dialog
 * for picking a count. Button steps and the dialog's confirm both go through changeNum. It rejects
 * values outside the inclusive minNum..maxNum range, reports real changes with the row position,
 * and then redraws through setCurNum. Set the bounds before setCurNum, because the buttons'
 * enabled state is computed from them only when a count is set.
 */
package com.melnoto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoto.R;

/**
 * 购物车页面自定义修改数量控件
 * 
 */
public class CartModifyView extends LinearLayout {
	private Context mContext;
	private ImageButton subButton;
	private ImageButton addButton;
	private TextView numTextView;
	private QuantityChangeListener listener;

	/**
	 * Stays 0 until setCurNum is first called, and changeNum treats 0 as that not-yet-set state.
	 */
	private int curNum;
	private int maxNum;
	private int minNum;
	/**
	 * Count edited inside the dialog. It is copied from curNum on each opening and committed only
	 * on confirm.
	 */
	private int dialogNum;
	/**
	 * Row index echoed back to the listener, so one callback can serve many rows.
	 */
	private int position;
	private String type;

	public CartModifyView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CartModifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		View rootView = View.inflate(mContext, R.layout.bin_cart_modify, null);
		subButton = (ImageButton) rootView.findViewById(R.id.cart_sub_button);
		subButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNum(curNum - 1);
			}
		});

		addButton = (ImageButton) rootView.findViewById(R.id.cart_add_button);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeNum(curNum + 1);
			}
		});

		numTextView = (TextView) rootView.findViewById(R.id.cart_num_textview);
		numTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNumDialog();
			}
		});

		addView(rootView);
	}

	/**
	 * 显示购买对话框供用户选择购买数量
	 */
	private void showNumDialog() {
		// Starts from the shown count, so the dialog steppers move from it and not from an earlier
		// dialog's value.
		dialogNum = curNum;

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View layout = inflater.inflate(R.layout.bin_cart_modify_dialog, null);
		final EditText numEdittext = (EditText) layout.findViewById(R.id.cart_dialog_num_edittext);
		numEdittext.setText(dialogNum + "");

		ImageButton dialogSubButton = (ImageButton) layout
				.findViewById(R.id.cart_dialog_sub_button);
		dialogSubButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps from dialogNum rather than from the typed text, so pressing a stepper
				// replaces a typed value with dialogNum±1.
				if (isValid(dialogNum - 1)) {
					dialogNum = dialogNum - 1;
					numEdittext.setText(dialogNum + "");
				}
			}
		});

		ImageButton dialogAddButton = (ImageButton) layout
				.findViewById(R.id.cart_dialog_add_button);
		dialogAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValid(dialogNum + 1)) {
					dialogNum = dialogNum + 1;
					numEdittext.setText(dialogNum + "");
				}
			}
		});

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setView(layout);
		// Only the confirm or cancel button can close it.
		dialog.setCancelable(false);
		dialog.setTitle("参与次数:");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String dialogNumStr = numEdittext.getText().toString();
				try {
					// Empty or non-numeric text throws NumberFormatException, which is caught
					// below, so the count is unchanged and the dialog still closes. A typed number
					// out of range is dropped by changeNum.
					dialogNum = Integer.parseInt(dialogNumStr);
					changeNum(dialogNum);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private boolean isValid(int num) {
		// Inclusive bounds: with minNum 1 and maxNum 5, the values 1 to 5 pass and 0 or 6 fail.
		return num >= minNum && num <= maxNum;
	}

	private void changeNum(int num) {
		if (isValid(num)) {
			if (curNum == 0 || curNum == num) { // 初始化或者数量不变时(键盘输入一样的值)不出发回调
				setCurNum(num);
			} else {
				// The listener is told first, while curNum still holds the old value. For example,
				// with curNum 3 and maxNum 5, plus gives onQuantityChanged(4, position) and then
				// the label shows 4.
				notifyListener(num);
				setCurNum(num);
			}
		}
	}

	private void notifyListener(int num) {
		if (listener != null) {
			listener.onQuantityChanged(num, position);
		}
	}

	public void setListener(QuantityChangeListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	/**
	 * No range check and no callback here. The minNum test comes first, so when minNum equals
	 * maxNum the minus button is disabled and plus stays enabled, though changeNum still rejects
	 * the step.
	 */
	public void setCurNum(int curNum) {
		this.curNum = curNum;
		numTextView.setText(curNum + "");

		if (this.curNum == minNum) {
			subButton.setEnabled(false);
			addButton.setEnabled(true);
		} else if (this.curNum == maxNum) {
			subButton.setEnabled(true);
			addButton.setEnabled(false);
		} else {
			subButton.setEnabled(true);
			addButton.setEnabled(true);
		}
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}

	public void setType(String type) {
		this.type = type;
	}

	public interface QuantityChangeListener {
		/**
		 * 
		 * @param num
		 *            最新的购买的数量值
		 * @param position
		 *            商品position
		 */
		public void onQuantityChanged(int num, int position);
	}
}
