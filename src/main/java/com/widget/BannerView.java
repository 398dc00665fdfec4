/*
 * Shows a swipeable image banner with a row of indicator dots and can advance it automatically
 * every five seconds. setImageUrls builds one dot per item, installs the page adapter and keeps
 * the highlighted dot in step with the selected page. startUpdateImg starts a background timer
 * that increments currentItem and posts a message to a Handler, which scrolls the pager on the
 * Handler's thread. currentItem is shared between the timer and the page listener, so swipes by
 * hand reset the point the timer continues from.
 */
package com.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Utils.Util;
import com.image.yj.CircularImage;
import com.zalbetro.R;
import com.widget.adapter.AdsImage;
import com.widget.adapter.IndexImagePageAdapter;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description: banner轮播图片视图
 */
public class BannerView extends LinearLayout {
    protected static final String TAG = "BannerView";

    private ViewPager viewPager;
    private ViewGroup dotContainer;

    // 圆点
    private ImageView[] dots;
    /**
     * Dot width and height in dp; IMAGE_SPACE is also reused unconverted as the dot's right margin
     * in pixels.
     */
    private final int IMAGE_SPACE = 5;
    private final int INDEX_HEIGHT = 5;

    /**
     * Message code that the timer sends and the Handler checks before scrolling.
     */
    private static int UPDATE_IMG = 10000;

    /**
     * Written by the timer thread and by the page listener, then read by the Handler as the page
     * to scroll to.
     */
    private int currentItem = 0;
    UpdateImgTask updateImgTask;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(
                R.layout.bannerview, this);
        viewPager = (ViewPager) view.findViewById(R.id.main_viewpager);
        dotContainer = ((LinearLayout) view.findViewById(R.id.di));
    }

    /**
     * Clears the old dots before adding new ones, so repeated calls replace the indicator row
     * rather than extending it.
     */
    public void setImageUrls(List<AdsImage> datas) {
        dotContainer.removeAllViews();
        dots = new ImageView[datas.size()];

        ImageView view;
        LinearLayout.LayoutParams lp;
        for (int i = 0; i < datas.size(); i++) {
            view = new CircularImage(getContext());
            lp = new LinearLayout.LayoutParams(Util.dp2Px(getContext(),
                    IMAGE_SPACE), Util.dp2Px(getContext(), INDEX_HEIGHT));
            dots[i] = view;
            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                view.setBackgroundResource(R.color.yellow);
            } else {
                view.setBackgroundResource(R.color.gray);
            }
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = IMAGE_SPACE;
            view.setLayoutParams(lp);
            dotContainer.addView(view);
        }

        viewPager.setAdapter(new IndexImagePageAdapter(getContext(), datas));
        viewPager
                .setOnPageChangeListener(new OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        currentItem = position;
                        // The modulo maps a page position onto the dot row; for example, position
                        // 7 with 3 dots highlights dot 1.
                        setImageBackground(position % dots.length);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    private void setImageBackground(int selectItems) {
                        for (int i = 0; i < dots.length; i++) {
                            if (i == selectItems) {
                                dots[i].setBackgroundResource(R.color.yellow);
                            } else {
                                dots[i].setBackgroundResource(R.color.gray);
                            }
                        }
                    }
                });
    }

    /**
     * Must run on a thread with a Looper, because the task's Handler binds to the creating
     * thread's Looper.
     */
    public void startUpdateImg() {
        updateImgTask = new UpdateImgTask();
        updateImgTask.startTask();
    }

    /**
     * Only valid after startUpdateImg, since the task is created there.
     */
    public void shutDownTask() {
        updateImgTask.shutDownTask();
    }

    // 定时任务
    private class UpdateImgTask implements Runnable {

        private ScheduledExecutorService scheduledExecutorService;

        /**
         * Moves the pager on the Handler's thread with a smooth scroll to the already-incremented
         * currentItem.
         */
        private Handler mUpdateImgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (UPDATE_IMG == msg.what) {
                    viewPager.setCurrentItem(currentItem, true);
                }
            }
        };

        @Override
        public void run() {
            // Increments off the main thread; the scroll itself is posted as a message rather than
            // done here.
            synchronized (viewPager) {
                currentItem = currentItem + 1;
                mUpdateImgHandler.obtainMessage(UPDATE_IMG).sendToTarget();

            }
        }

        public void startTask() {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            // First tick after 5 seconds, then every 5 seconds on a single background thread until
            // shutdown.
            scheduledExecutorService.scheduleAtFixedRate(this, 5, 5,
                    TimeUnit.SECONDS);
        }

        public void shutDownTask() {
            scheduledExecutorService.shutdown();
        }

    }
}
