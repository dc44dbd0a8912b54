/*
 * Runs the app's home screen, where a GridView of bottom tabs picks which of four or five
 * fragments is shown in the frame container; the bid-list tab exists only when
 * MyApplication.isBidManagement is set. onCreate must call initView before initData and
 * initFragment, because initData writes to the grid and adapter and initFragment depends on the
 * moduleNumber that initData sets. Tab clicks, push redirects and the MainToggleMine event all go
 * through setItemClick, which updates the selection flags, the adapter and then the visible
 * fragment. The backlog and message fragments report their counts through iFragmentCallback, which
 * refreshes the tab badges and the launcher badge. A socket connection opens on create, is
 * switched on or off by socketEvent and closes on destroy.
 */
package com.example.tjhd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BadgeNumberManager;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.push.pushCallback;
import com.example.tjhd.eventbus.Login_Eventbus;
import com.example.tjhd.eventbus.MainToggleMine;
import com.example.tjhd.fragment.adapter.mainMyAdapter;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.mainFragmentBidList;
import com.example.tjhd.fragment.mainFragmentMessageList;
import com.example.tjhd.fragment.mainFragmentMine;
import com.example.tjhd.fragment.mainFragmentProject;
import com.example.tjhd.socket.Socket;
import com.example.tjhd.socket.socketEvent;
import com.example.utils.TopWindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.zackratos.ultimatebarx.library.UltimateBarX;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {
    /**
     * 上次按返回键的时间
     */
    private long touchTime = 0;
    /**
     * Reassigned on every updateFragment call; nothing else reads it.
     */
    private FragmentManager manager;
    /**
     * The order matches the grid positions (backlog, project, optional bid list, message, mine),
     * so a tab position is used directly as an index into this list.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();
    /**
     * The fragment now on screen; addOrShowFragment compares against it to skip a reselect or to
     * hide it before showing another.
     */
    private Fragment currentFragment;
    /**
     * One flag per tab and only the selected one is true; the adapter draws the highlight from
     * this list.
     */
    private ArrayList<Boolean> items;
    private GridView grid;
    private mainMyAdapter gridAdapter;
    /**
     * Read by onActivityResult to forward results to the visible tab's fragment.
     */
    private int selectedPosition = 0;
    private int moduleNumber;// 模块个数

    private int staticBacklogNumber = 0;// 待办消息条数
    private int staticMessageNumber = 0;// 通知消息条数
    /**
     * Static, so every instance of this activity shares the red-dot flag, and initView can pass it
     * to the adapter before any fragment has reported.
     */
    private static boolean staticShowRed = false;// 显示红点
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        mSocket = new Socket(this);

        // 设置内容区域
        setContentView(R.layout.act_home);
        EventBus.getDefault().register(this);
        MainActivityCollector.addActivity(this);
        initView();
        initData();
        initFragment();
        initViewOper();
        mSocket.init_Socket(true);
        disposePush();
    }

    private void disposePush() {
        // The message tab is index 3 with the bid tab (backlog, project, bid, message) and index 2
        // without it.
        String redirect = getIntent().getStringExtra("redirect");
        if ((redirect != null) && redirect.equals("messagePage")) {
            //进入消息分组
            int i = (MyApplication.isBidManagement) ? 3 : 2;
            setItemClick(i);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(pushCallback data) {
        ActivityCollectorTJ.finishAll();
        String redirect = data.getRedirect();
        if (redirect.equals("todoPage")) {
            setItemClick(0);
        } else if (redirect.equals("messagePage")) {
            int i = (MyApplication.isBidManagement) ? 3 : 2;
            setItemClick(i);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initView() {
        grid = findViewById(R.id.grid);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridAdapter = new mainMyAdapter(MainActivity.this);
        // items is still null here; initData supplies the real list right after.
        gridAdapter.upDataList(staticBacklogNumber, staticShowRed, null);
        grid.setAdapter(gridAdapter);
    }

    @Subscribe
    public void onEvent(Login_Eventbus data) {
        // After a login, isBidManagement may have changed, so the selection is reset to tab 0 and
        // the fragment list is rebuilt to match the new tab count.
        initData();
        clearFragment();
        initFragment();
    }

    private void clearFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment frag : fragments) {
            // Each fragment is removed in its own transaction, and commitAllowingStateLoss lets
            // this run even after the activity state has been saved.
            supportFragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        frags.clear();
    }

    @Subscribe
    public void onEvent(socketEvent data) {
        if (data.ismBoolean()) {
            mSocket.init_Socket(true);
        } else {
            mSocket.closeConnect();
        }
    }

    private void initData() {
        items = new ArrayList<Boolean>();
        // With bid management there are five columns (backlog, project, bid, message, mine);
        // without it there are four.
        moduleNumber = MyApplication.isBidManagement ? 5 : 4;// 招投标管理放到 底部
        grid.setNumColumns(moduleNumber);
        for (int i = 0; i < moduleNumber; i++) {
            if (i == 0) {
                items.add(true);
            } else {
                items.add(false);
            }
        }
        selectedPosition = 0;// 默认显示首页
        gridAdapter.upDataList(staticBacklogNumber, staticShowRed, items);
    }

    private void initFragment() {
        // 待办
        mainFragmentBacklog backlogFragment = new mainFragmentBacklog();
        backlogFragment.setIFragmentCallback(iFragmentCallback);
        frags.add(backlogFragment);
        // 项目
        frags.add(new mainFragmentProject());
        // 招投标
        if (moduleNumber == 5) {
            frags.add(new mainFragmentBidList());
        }
        // 通知
        mainFragmentMessageList messageFragment = new mainFragmentMessageList();
        messageFragment.setIFragmentCallback(iFragmentCallback);
        frags.add(messageFragment);
        // 我的
        frags.add(new mainFragmentMine());
        // 默认显示首页
        updateFragment(0);
    }

    @Subscribe
    public void onEvent(MainToggleMine data) {
        // The mine tab is always last, so this is index 4 with bid management and 3 without.
        setItemClick(frags.size() - 1);
    }

    private void initViewOper() {

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemClick(position);
            }
        });

    }

    // 主页面 按钮点击 刷新 fragment
    private void setItemClick(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                items.set(i, true);
            } else {
                items.set(i, false);
            }
        }
        gridAdapter.upDataList(staticBacklogNumber, staticShowRed, items);
        selectedPosition = position;
        updateFragment(position);
    }

    /**
     * fragment 发送监听数据来 更新主页面
     */
    IFragmentCallback iFragmentCallback = new IFragmentCallback() {
        @Override
        public void sendMsgToActivity(String str, int number) {
            // Any label other than the backlog one counts as a message count. Example: backlog 3
            // and messages 2 gives a launcher badge of 5, and the red dot shows because 2 > 0.
            if (str.equals("待办")) {
                staticBacklogNumber = number;
            } else {
                staticMessageNumber = number;
                staticShowRed = number > 0;
            }
            gridAdapter.upDataList(staticBacklogNumber, staticShowRed, items);
            BadgeNumberManager.setBadgeNumber(MainActivity.this, staticBacklogNumber + staticMessageNumber);
        }
    };

    /**
     * The last tab (index moduleNumber - 1, for example 4 of 5) gets a transparent status bar with
     * no window fitting; every other tab gets a white, fitted one.
     */
    public void updateFragment(int position) {
        // 最后一个页面（我的）不适配状态栏，且状态栏透明
        UltimateBarX.with(this)
                .fitWindow(position != (moduleNumber - 1)).light(true)
                .colorRes(position != (moduleNumber - 1) ? R.color.white : R.color.transparent).applyStatusBar();
        // 显示
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        addOrShowFragment(transaction, frags.get(position));
    }

    /**
     * 添加或者显示 fragment
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Tapping the tab that is already shown does nothing.
        if (currentFragment == fragment) return;
        if (!fragment.isAdded()) {
            // On the first display there is nothing to hide, so the fragment is only added.
            if (currentFragment == null) {
                transaction.add(R.id.frame, fragment).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).add(R.id.frame, fragment).commitAllowingStateLoss();
            }
        } else {
            // Fragments that were already added are hidden and shown rather than replaced, so each
            // tab keeps its state between switches.
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MainActivityCollector.removeActivity(this);
        mSocket.closeConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only the fragment of the selected tab receives the result.
        frags.get(selectedPosition).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 closes the window that TopWindowUtils shows.
        if (requestCode == 1) {
            TopWindowUtils.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 两秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Example: a first press at t shows the toast; a second press at t+1500 ms exits,
            // while one at t+2500 ms shows the toast again and restarts the timer.
            if (currentTime - touchTime >= 2000) {
                Util.showToast(MainActivity.this, "再按一次返回键关闭程序");
                touchTime = currentTime;
            } else {
                MobclickAgent.onKillProcess(this);
                System.exit(0);
                finish();
                MainActivityCollector.finishAll();
            }
            // Back presses are always consumed, so the default back handling never finishes this
            // activity.
            return true;
        }
        // Every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

}
