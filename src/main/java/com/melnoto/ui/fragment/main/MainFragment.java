/*
 * Hosts five tab screens in a child fragment manager and switches between them with a radio group
 * whose check listener calls showTab. Tabs are created lazily, tagged with their index, and then
 * only hidden and shown, never replaced, so each keeps its state. After re-creation, onCreateView
 * finds the restored tabs by those tags. A cart-count event drives the badge on the fourth tab.
 * Activity results are passed on to tabs 0 and 3.
 */
package com.melnoto.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.ui.base.BaseFragment;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.FlowRadioGroup;
import com.melnoto.util.TabStateHolder;

import de.greenrobot.event.EventBus;

public class MainFragment extends BaseFragment {

    private String type;

    private View view;
    private FragmentManager fragmentManager;
    private FlowRadioGroup tabRadioGroup;
    private FrameLayout backgroundLayout;
    private TextView stateBadge;

    /**
     * One slot per tab, indexed 0 to 4 in radio-button order; filled lazily by showTab, or with the
     * tabs the child fragment manager restores (tagged with their index).
     */
    private BaseLifeCycleFragment[] fragments = new BaseLifeCycleFragment[5]; //用于保存Fragment

    /**
     * -1 means no tab has been shown yet (or restored visible).
     */
    private int currentTab = -1; //用于记录上一次选中的Fragment
    private boolean badgeHidden = false;
    private TabStateHolder tabStateHolder;
    private String startType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored jump preference picks the first tab when no "types" argument was given.
        type = (AppPrefs.getInstance(context).getJump());
        Bundle bundle = getArguments();
        if (bundle != null) {
            startType = bundle.getString("types");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so setup, tab selection and the EventBus registration run
        // only when the view is first made.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_maintab, container, false);
            backgroundLayout = (FrameLayout) view.findViewById(R.id.main_tab_bg);
            stateBadge = (TextView) view.findViewById(R.id.main_tab_img_state);
            tabStateHolder = new TabStateHolder();
            fragmentManager = getChildFragmentManager();
            // 重建时子FragmentManager已恢复原有的标签页，取回它们而不重新添加
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = (BaseLifeCycleFragment) fragmentManager.findFragmentByTag(String.valueOf(i));
                if (fragments[i] != null && !fragments[i].isHidden()) {
                    currentTab = i;
                }
            }
            tabRadioGroup = (FlowRadioGroup) view.findViewById(R.id.main_tab_radiogroup);
            tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
            // Checking a button fires tabCheckListener, which calls showTab; this is how the first
            // tab is shown. A "types" argument of "2" opens tab 1. Without it, a preference of "1"
            // opens tab 0 and "2" opens tab 3. Any other value leaves every tab unshown, with
            // currentTab at -1.
            if (!startType.equals("")) {
                if (startType.equals("2")) {
                    tabRadioGroup.getButton(1).setChecked(true);
                }

            } else {
                if (type.equals("1")) {
                    tabRadioGroup.getButton(0).setChecked(true);
                } else if (type.equals("2")) {
                    tabRadioGroup.getButton(3).setChecked(true);
                }

            }
            EventBus.getDefault().register(this); // 接受购物车的同步
        }
        // The cached view may still be attached to the container from an earlier pass, and it must
        // be detached before it can be returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Switches tabs the same way a tap does, through the check listener.
     */
    public void checkTab(int index) {
        tabRadioGroup.getButton(index).setChecked(true);
    }

    private FlowRadioGroup.OnCheckedChangeListener tabCheckListener
            = new FlowRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(FlowRadioGroup group, int checkedId) {

            switch (checkedId) {

                case R.id.main_tab_rdoBtn_home:
                    showTab(0);
                    break;

                case R.id.main_tab_rdoBtn_classify:
                    showTab(1);
                    break;

                case R.id.main_tab_rdoBtn_news:
                    showTab(2);
                    break;

                case R.id.main_tab_rdoBtn_state:
                    // The badge is hidden here only when badgeHidden is set; otherwise its
                    // visibility follows the cart events alone.
                    if (badgeHidden) {
                        stateBadge.setVisibility(View.GONE);
                    }
                    showTab(3);
                    break;

                case R.id.main_tab_rdoBtn_me:
                    showTab(4);
                    break;

                default:
                    showTab(0);
                    break;
            }
            // Runs after every tab change, including the default case.
            tabStateHolder.reset();
        }
    };

    // 隐藏当前的Fragment，显示（必要时创建）指定位置的Fragment
    public void showTab(int index) {

        int oldIndex = currentTab;

        BaseLifeCycleFragment fragment;
        boolean created = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The old tab is hidden and sent onHide in the same transaction that shows the new one. If
        // index equals the current tab, it is hidden and then shown again.
        if (oldIndex != -1) {
            fragment = fragments[oldIndex];
            if (fragment != null) {
                ft.hide(fragment);
                fragment.onHide();
            }
        }

        if (index != -1) {
            currentTab = index;
            fragment = fragments[index];
            if (fragment == null) {
                created = true;
                fragment = createFragment(index);
                fragments[index] = fragment;
                // The tag is the tab index, which lets the restore loop in onCreateView find this
                // fragment after re-creation.
                ft.add(R.id.main_tab_content, fragment, String.valueOf(index));
            }
            ft.show(fragment);

            // A restored tab whose view is not made yet gets onShow from onResume instead.
            if (!created && fragment.getView() != null) {
                fragment.onShow();
            }
        }

        // Unlike commit, this does not throw when it runs after the state has been saved, but such
        // a change may be lost on restore.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // currentTab is set only after its slot is filled, by showTab or the restore loop, so the
        // fragment looked up here is not null.
        if (currentTab != -1) {
            BaseLifeCycleFragment fragment = fragments[currentTab];
            fragment.onShow();
        }
    }

    //在购物车+1，-1的时候接受接受的数字
    public void onEventMainThread(CartAddedEvent event) {
        // Counts above 99 show "99+". For example, 150 gives "99+" and 5 gives "5", while 0 or a
        // negative value hides the badge.
        Integer num = Integer.valueOf(event.getValue());
        if (num >= 1) {
            stateBadge.setVisibility(View.VISIBLE);
            if (num > 99) {
                stateBadge.setText("99+");
            } else {
                stateBadge.setText(num + "");
            }
        } else {
            stateBadge.setVisibility(View.GONE);
        }
    }

    private BaseLifeCycleFragment createFragment(int index) {
        BaseLifeCycleFragment fragment;
        // Any index outside 0 to 4 gets the same fragment type as tab 0.
        switch (index) {
            case 0:
                fragment = new LndianaFragment();
                break;
            case 1:
                fragment = new NewestFragment();
                break;
            case 2:
                fragment = new FindFragment();
                break;
            case 3:
                fragment = new DetailedListFragment();
                break;
            case 4:
                fragment = new MeFragment();
                break;
            default:
                fragment = new LndianaFragment();
                break;
        }
        return fragment;
    }

    public void setBackgroundVisibility(int visibility) {
        backgroundLayout.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only tabs 0 and 3 receive results, and only if they have been created.
        Fragment cartFragment = fragments[3];
        Fragment luckyFragment = fragments[0];
        if (cartFragment != null) {
            cartFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (luckyFragment != null) {
            luckyFragment.onActivityResult(requestCode, resultCode, data);

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView. If onDestroy runs without that registration
        // having happened, EventBus is still asked to unregister.
        EventBus.getDefault().unregister(this); // 解除注册购物车的同步
    }
}
