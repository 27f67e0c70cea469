/*
 * Queues top-of-screen tip messages and shows the highest-priority one in a view added directly to
 * the WindowManager. Messages are kept in a list sorted by their type's numeric value, with a
 * parallel set of types so each type appears at most once; adding a message replaces any older one
 * of the same type and hands the front entry to the subclass to render. show() and hide() add or
 * remove the window view, and closing with an empty queue stores a timestamp that keeps the bar
 * from reappearing for three seconds. Subclasses supply the layout params, the view, the
 * per-activity filter and the rendering.
 */
package com.norrivan.cecommon.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.data.CoreEnums;
import com.norrivan.cecommon.storage.CEStorage;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 抽象类,根据TopTipMessage的type类型来显示对应类型的内容
 * 会根据type来判定该TopTipMessage的优先级(通过comparator比较器来实现)
 */
public abstract class BaseTopTipMessageBar {
    private static final int c_TopMessageMinIntervals = 3000;//两个顶部消息最小显示的时间间隔

    private static final String TAG = BaseTopTipMessageBar.class.getSimpleName();//日志TAG
    /**
     * Sorted ascending by messageType.val(), so the first element is the one rendered; the list
     * itself is not synchronized.
     */
    protected LinkedList<TopMessageInfo> topMessageInfoLinkedList = new LinkedList<>();//存放消息列表的数据
    /**
     * Holds exactly the type values present in the list, so a type check avoids scanning it.
     */
    protected Set<Integer> messageTypes = Collections.synchronizedSet(new HashSet<Integer>());//存放所有消息的类型

    /*消息的优先级列表*/
    private Comparator<TopMessageInfo> comparator = new Comparator<TopMessageInfo>() {
        @Override
        public int compare(TopMessageInfo lhs, TopMessageInfo rhs) {
            // The smaller val() sorts first and so wins: with vals 2 and 5 queued, the 2 message
            // is shown.
            return lhs.messageType.val() < rhs.messageType.val() ? -1 : (lhs.messageType.val() > rhs.messageType.val() ? 1 : 0);
        }
    };

    protected Context context;
    protected WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View windowView;

    /**
     * True while windowView is attached to the WindowManager; it decides between addView and
     * updateViewLayout and guards removeView.
     */
    private boolean topTipIsShown;

    public BaseTopTipMessageBar() {
        context = DatingAppApplication.getAppContext();
        windowManager =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These abstract calls run during the base constructor, before the subclass's own field
        // initializers, so the implementations must not rely on subclass fields.
        windowParams = initLayoutParams();
        windowView = initWindowView();
    }

    /**
     * window参数的初始化
     */
    protected abstract WindowManager.LayoutParams initLayoutParams();

    /**
     * WindowView的初始化
     */
    protected abstract View initWindowView();

    /**
     * 在指定的活动中是否显示顶部消息
     */
    public abstract boolean isShowInActivity(Activity activity);

    /**
     * 根据TypeMessageInfo的type来判定应该显示什么内容
     */
    protected abstract void setTopMessageBarData(TopMessageInfo messageInfo);

    public void hide(){
        hideInternal();
    }


    /**
     * 只有在消息列表不为空并且允许显示TOP TIP时才会进行显示
     */
    public void show(){
        if(!topMessageInfoLinkedList.isEmpty()){
            if (DatingAppApplication.getInstance().getShowTopTip()) {
                showInternal();
            }
        }
    }

    /**
     * 在当前活动允许时显示或更新顶部消息栏
     */
    protected void showInternal(){
        Activity activity = DatingAppApplication.getInstance().getCurrentDisplayActivity();
        if(isShowInActivity(activity)){
            // Example: closed at 10000 ms and shown again at 12500 ms gives 2500 < 3000, so
            // nothing happens.
            long sinceLastClose = System.currentTimeMillis() - CEStorage.inst().getLastTimeOfCloseTopBar();
            // A bar closed less than c_TopMessageMinIntervals ago is not shown again yet.
            if(sinceLastClose < c_TopMessageMinIntervals)
                return;
            if(!topTipIsShown){
                windowManager.addView(windowView, windowParams);
            }else {
                windowManager.updateViewLayout(windowView, windowParams);
            }
            topTipIsShown = true;
            Log.d(TAG,"show top message bar");
        }else {
            Log.d(TAG,"not show top message bar");
        }
    }

    protected void hideInternal(){
        // The close time is stored only once the queue is empty, so the three-second pause applies
        // after all messages are gone, not between messages.
        if(topMessageInfoLinkedList.isEmpty()){
            CEStorage.inst().setLastTimeOfCloseTopBar(System.currentTimeMillis());
        }

        if(topTipIsShown){
            windowManager.removeView(windowView);
        }
        topTipIsShown = false;
    }

    /**
     * 根据消息的type添加时,首先判定type是否存在于当前的set集合中,
     * 如果存在,直接从list中移除该类型的消息,并push到list中,将type从set中移除并添加到集合中
     * 如果不存在,push到list中,将type添加到set中
     */
    public void addMessageInfo2TopBar(TopMessageInfo topMessageInfo){
        if (topMessageInfo != null){
            setTopMessageBarDataAndType(topMessageInfo);
        }
    }

    /**
     * 清除队列最上方的消息
     * 将当前列表上方数据的messageInfo 移除,并将保存的type移除
     */
    protected TopMessageInfo popTopMessageInfoListedListData(){
        // LinkedList.pop throws NoSuchElementException on an empty list, so callers must check
        // first; the type is removed from the set to keep both in step.
        TopMessageInfo firstMessageInfo = topMessageInfoLinkedList.pop();
        messageTypes.remove(firstMessageInfo.messageType.val());
        return firstMessageInfo;
    }

    /**
     * 移除列表中的所有消息
     * 清除列表数据
     * 清除type集合数据
     */
    protected void popAllTopMessageInfoListData(){
        topMessageInfoLinkedList.clear();
        messageTypes.clear();
    }

    /**
     * 添加消息并按优先级排序,显示优先级最高的消息
     */
    protected void setTopMessageBarDataAndType(TopMessageInfo messageInfo){
        // Every entry of the same type is dropped, so the newest message of a type always replaces
        // the older ones rather than queuing behind them.
        if(messageTypes.contains(messageInfo.messageType.val())){
            /*移除同类型的旧消息*/
            int type = messageInfo.messageType.val();
            Iterator<TopMessageInfo> iterator = topMessageInfoLinkedList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().messageType.val() == type) {
                    iterator.remove();
                }
            }
            messageTypes.remove(messageInfo.messageType.val());
        }
        // Pushing to the front and then sorting keeps the order stable for equal vals, because
        // Collections.sort is stable.
        topMessageInfoLinkedList.push(messageInfo);
        messageTypes.add(messageInfo.messageType.val());

        /*根据优先级顺序将topMessageListedList的数据进行排序*/
        Collections.sort(topMessageInfoLinkedList,comparator);
        // Only the subclass view is updated here; the window is not attached until show() is
        // called.
        setTopMessageBarData(topMessageInfoLinkedList.getFirst());
        Log.d(TAG,"MessageBar type : " + messageTypes);
    }

    /**
     * topMessageBar消息的封装类
     */
    public static class TopMessageInfo {
        public CoreEnums.TopMessageBarType messageType;
        public Object content;//消息的内容
        public boolean isCancel;

        public TopMessageInfo(CoreEnums.TopMessageBarType messageType, Object content,boolean isCancel) {
            this.messageType = messageType;
            this.content = content;
            this.isCancel = isCancel;
        }
    }
}
