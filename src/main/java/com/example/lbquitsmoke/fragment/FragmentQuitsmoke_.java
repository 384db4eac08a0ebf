package com.example.lbquitsmoke.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.QuitSmokeCircleBar;
import com.example.lbquitsmoke.net.msg.user.ClickPetMsgS2C;
import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SignInMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SmokeMsgS2C;
import com.example.lbquitsmoke.net.msg.user.SuppressMsgS2C;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds this fragment's view fields and click handlers once its view exists, runs
 * UI-update methods on the main thread and runs the request methods on a background executor.
 */
public final class FragmentQuitsmoke_
    extends FragmentQuitsmoke
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so the listener
        // registered in init_ lands on onViewChangedNotifier_. The previous notifier is put back
        // afterwards, so any enclosing owner keeps receiving its own registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the registration is in place before the superclass's
        // creation logic runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has run, or if the superclass returned no view, lookups give null
        // rather than throwing. The click-binding blocks below depend on that null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so that findViewById can search this fragment's own view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first and the view fields are assigned only afterwards. Code in
        // super.onViewCreated therefore cannot rely on the fields bound in onViewChanged.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that widget type for the ID; a different type
        // throws ClassCastException here. An ID absent from the layout leaves its field null. Some
        // field names differ from their IDs, such as tv_vital_capacity_desc being bound from
        // vital_capacity_desc.
        tv_respiratory_disease_name = ((TextView) hasViews.findViewById(R.id.tv_respiratory_disease_name));
        ll_coronary_heart_disease_desc = ((LinearLayout) hasViews.findViewById(R.id.ll_coronary_heart_disease_desc));
        btn_smoke_my = ((Button) hasViews.findViewById(R.id.btn_smoke_my));
        rel_toast = ((LinearLayout) hasViews.findViewById(R.id.rel_toast));
        img_anim = ((ImageView) hasViews.findViewById(R.id.img_anim));
        ll_challage = ((LinearLayout) hasViews.findViewById(R.id.ll_challage));
        btn_smoke_suppress = ((Button) hasViews.findViewById(R.id.btn_smoke_suppress));
        tv_toast_add_data = ((TextView) hasViews.findViewById(R.id.tv_toast_add_data));
        tv_respiratory_disease = ((TextView) hasViews.findViewById(R.id.tv_respiratory_disease));
        img_respiratory_disease = ((ImageView) hasViews.findViewById(R.id.img_respiratory_disease));
        health_index_circlebar = ((QuitSmokeCircleBar) hasViews.findViewById(R.id.health_index_circlebar));
        tv_coronary_heart_disease_grade = ((TextView) hasViews.findViewById(R.id.tv_coronary_heart_disease_grade));
        tv_challage_name = ((TextView) hasViews.findViewById(R.id.tv_challage_name));
        loading_over = ((RelativeLayout) hasViews.findViewById(R.id.loading_over));
        tv_vital_capacity_desc = ((TextView) hasViews.findViewById(R.id.vital_capacity_desc));
        tv_challageNum = ((TextView) hasViews.findViewById(R.id.tv_challageNum));
        ll_symptom_type = ((LinearLayout) hasViews.findViewById(R.id.ll_symptom_type));
        img_challage = ((ImageView) hasViews.findViewById(R.id.img_challage));
        tv_coronary_heart_disease_desc = ((TextView) hasViews.findViewById(R.id.coronary_heart_disease_desc));
        webVeiw_disease = ((WebView) hasViews.findViewById(R.id.webVeiw_disease));
        rel_webview_hint = ((RelativeLayout) hasViews.findViewById(R.id.rel_webview_hint));
        img_coronary_heart_disease = ((ImageView) hasViews.findViewById(R.id.img_coronary_heart_disease));
        tv_index_desc = ((TextView) hasViews.findViewById(R.id.index_desc));
        tv_coronary_heart_disease = ((TextView) hasViews.findViewById(R.id.tv_coronary_heart_disease));
        rel_webview = ((RelativeLayout) hasViews.findViewById(R.id.rel_webview));
        tv_coronary_heart_disease_name = ((TextView) hasViews.findViewById(R.id.tv_coronary_heart_disease_name));
        tv_quitsmoke_title = ((TextView) hasViews.findViewById(R.id.tv_quitsmoke_title));
        btn_report = ((Button) hasViews.findViewById(R.id.btn_report));
        tv_respiratory_disease_grade = ((TextView) hasViews.findViewById(R.id.tv_respiratory_disease_grade));
        tv_respiratory_disease_desc = ((TextView) hasViews.findViewById(R.id.respiratory_disease_desc));
        {
            // A listener is attached only when the view is found, so a layout without this ID just
            // has no click handling instead of failing.
            View view = hasViews.findViewById(R.id.btn_report);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.btn_report();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rel_toast);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.rel_toast();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_coronary_heart_disease_desc);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.ll_coronary_heart_disease_desc();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.img_anim);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.img_anim();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_challage);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.ll_challage();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rel_webview_hint);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.rel_webview_hint();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_symptom_type);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.ll_symptom_type();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_smoke_suppress);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.btn_smoke_suppress();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_smoke_my);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentQuitsmoke_.this.btn_smoke_my();
                    }
                }
                );
            }
        }
    }

    @Override
    public void NonetAddDataUI(final ClickPetMsgS2C clickPetResponse) {
        // The superclass method always runs later on the main-thread looper, even when this is
        // called from the main thread, so it never executes inline with the caller. Posted updates
        // run in the order they were posted. The same pattern applies to every UI method that
        // follows.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.NonetAddDataUI(clickPetResponse);
            }
        }
        );
    }

    @Override
    public void updateUserInfoUI(final LoginMsgS2C response) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.updateUserInfoUI(response);
            }
        }
        );
    }

    @Override
    public void suppressUpdate(final SuppressMsgS2C suppressResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.suppressUpdate(suppressResponse);
            }
        }
        );
    }

    @Override
    public void smokeUpdate(final SmokeMsgS2C smokeResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.smokeUpdate(smokeResponse);
            }
        }
        );
    }

    @Override
    public void petHintAddDataUI(final ClickPetMsgS2C clickPetResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.petHintAddDataUI(clickPetResponse);
            }
        }
        );
    }

    @Override
    public void popupDismissUI() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.popupDismissUI();
            }
        }
        );
    }

    @Override
    public void showDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.showDialog();
            }
        }
        );
    }

    @Override
    public void createPopUp() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.createPopUp();
            }
        }
        );
    }

    @Override
    public void signInUpdate(final SignInMsgS2C signInResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.signInUpdate(signInResponse);
            }
        }
        );
    }

    @Override
    public void clickPetUI(final ClickPetMsgS2C clickPetResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentQuitsmoke_.super.clickPetUI(clickPetResponse);
            }
        }
        );
    }

    @Override
    public void suppressSmoke(final String encryption_key, final String user_id, final String type, final String count, final String app_version_code, final String app_type) {
        // The request runs on BackgroundExecutor, so this call returns at once and gives no result
        // back. Any response has to reach the UI through one of the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The arguments are final so the anonymous task can capture them. Their values
                    // are the ones passed at call time.
                    FragmentQuitsmoke_.super.suppressSmoke(encryption_key, user_id, type, count, app_version_code, app_type);
                } catch (Throwable e) {
                    // Any Throwable from the request is handed to the default uncaught-exception
                    // handler instead of being dropped inside the executor. A failure therefore
                    // reaches the same path as a crash on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void smokeSmoke(final String encryption_key, final String user_id, final String type, final String count, final String app_version_code, final String app_type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.smokeSmoke(encryption_key, user_id, type, count, app_version_code, app_type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void NonetAddData(final String dataString) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.NonetAddData(dataString);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void clickPet(final String encryption_key, final String count) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.clickPet(encryption_key, count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void updateUserData(final String encryption_key, final String user_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.updateUserData(encryption_key, user_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void petHintAddData(final String encryption_key, final String count) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.petHintAddData(encryption_key, count);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void signInEveryDay(final String encryption_key, final String user_id, final String type) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentQuitsmoke_.super.signInEveryDay(encryption_key, user_id, type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Creates instances of this subclass, so the binding and threading above are in place. Callers
     * never construct FragmentQuitsmoke directly.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            // Starts with an empty Bundle; nothing in this builder adds arguments to it.
            args_ = new Bundle();
        }

        public FragmentQuitsmoke build() {
            FragmentQuitsmoke_ fragment_ = new FragmentQuitsmoke_();
            // Arguments are set right after construction, before the fragment can be attached.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
