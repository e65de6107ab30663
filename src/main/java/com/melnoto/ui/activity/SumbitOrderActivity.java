/*
 * Hosts order submission and payment. onCreate registers the activity with ActivityStack and shows
 * a PaymentOrderFragment that gets the intent's extras. Fragments can swap content through
 * openFragment, which uses the same reflection, push-animation and optional back-stack pattern as
 * the other hosts. The Back key raises a confirmation dialog about giving up the payment.
 * onActivityResult reads a string payment result from the returned intent, toasts the outcome, and
 * closes the activity only on success.
 */
package com.melnoto.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnoto.ActivityStack;
import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.pay.PaymentOrderFragment;
import com.melnoto.util.Logger;

/**
 * 提交订单
 */
public class SumbitOrderActivity extends BaseActivity implements Navigator {

    private FragmentManager fragmentManager;
    /**
     * Private and never reassigned, so with usePushAnimation every openFragment uses the push
     * animations.
     */
    private boolean animationEnabled = true;
    /**
     * Holds the PaymentOrderFragment currently placed by onCreate or openFragment.
     */
    private PaymentOrderFragment paymentOrderFragment;
    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS requires API 19, so the call is skipped below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Registers this instance in the ActivityStack singleton before any fragment is shown.
        ActivityStack.getInstance().addActivity(this);
        fragmentManager = getSupportFragmentManager();
        paymentOrderFragment = new PaymentOrderFragment();
        // The order data arrives as intent extras. A null from getExtras leaves the fragment
        // without arguments.
        paymentOrderFragment.setArguments(getIntent().getExtras());
        //默认添加一个PaymentOrderFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, paymentOrderFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            boolean isPaymentOrder = false; //是否是提交订单的Fragment
            // Failure to construct the class by reflection is caught below and printed, with no
            // transaction committed.
            Fragment fragment = fragmentClass.newInstance();

            // For the payment fragment type, the reflected instance is stored in the field and
            // committed.
            if (fragment instanceof PaymentOrderFragment) {
                paymentOrderFragment = (PaymentOrderFragment) fragment;
                isPaymentOrder = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // Enter, exit, pop-enter and pop-exit, so returning from the back stack
                        // plays the reverse slide.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isPaymentOrder) {
                    //替换预存的提交订单的Fragment
                    transaction.replace(R.id.base_activity_content, paymentOrderFragment, paymentOrderFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // A true addToBackStack records the replace on the back stack, and Back then restores the
                // previous fragment.
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setTitle(R.string.payment_give_up);
        // Not cancelable, so the user must pick one of the two buttons to close the dialog.
        builder.setCancelable(false);
        // The button labelled with dialog_determine confirms giving up and triggers the normal
        // back handling.
        builder.setNegativeButton(R.string.dialog_determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onBackPressed();
            }
        });
        // The dialog_cancel button only dismisses the dialog, and the activity stays on the
        // payment screen.
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a null data intent only the superclass call runs, so a fragment's own request
        // still gets its result.
        if(data != null) {
            String msg = "";
            // The outcome is read from the string extra "resultCode", not from the int resultCode
            // parameter.
            String payResult = data.getStringExtra("resultCode");
            Logger.logError("支付情况：" + payResult);
            // The comparison ignores case, so "SUCCESS" and "success" both count as paid. A null
            // or empty value takes the not-paid branch.
            if (!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")) {
                msg = "支付成功";
                Toast.makeText(SumbitOrderActivity.this, msg,
                        Toast.LENGTH_LONG).show();
                // Only a successful payment closes the activity. Otherwise the user stays on the
                // order screen.
                finish();
            } else {
                msg = "未支付";
                Toast.makeText(SumbitOrderActivity.this, msg,
                        Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }
}
