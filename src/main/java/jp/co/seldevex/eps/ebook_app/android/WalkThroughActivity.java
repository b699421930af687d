/*
 * Walks the user through three intro pages and a privacy-policy page in a ViewPager, or shows only
 * the privacy-policy page when the scheme type is 2 or a referrer book id is present. init builds
 * the view model and the pager, renders the HTML description, marks the first page and routes page
 * changes to onPageChanged, which switches the visible layout, redraws the indicator dots and logs
 * views of the privacy-policy page. The result stays RESULT_CANCELED unless onClickAgree stores
 * the agreement date and sets RESULT_OK.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.security.SecureRandom;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityWalkThroughActivityBinding;
import jp.co.seldevex.eps.ebook_app.android.fragment.WtPageFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.WtPrivacyPolicyFragment;
import jp.co.seldevex.eps.ebook_app.android.list.WtFragmentPagerAdapter;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

import unnamed.StringUtils;

public class WalkThroughActivity extends BaseActivity {
    /**
     * With four pages, a limit of 4 keeps every page alive while the user swipes.
     */
    private static final int SCREEN_PAGE_LIMIT = 4;
    /**
     * Only positions 0 to 2 get a lit dot; on the privacy-policy page at position 3 none is lit.
     */
    private static final int INDICATOR_COUNT = 3;

    private HActivityWalkThroughActivityBinding binding;
    private WalkThroughViewModel viewModel;

    /**
     * Static hop that lets the page-change listener reach the private onPageChanged.
     */
    public static void dispatchPageChanged(WalkThroughActivity self, int position, boolean isOnlyPrivacyPolicy) {
        self.onPageChanged(position, isOnlyPrivacyPolicy);
    }

    //
    // Initialize
    //

    private void init() {
        viewModel = new WalkThroughViewModel();
        binding.setViewModel(viewModel);

        // Computed once and captured by the listener, so the page set stays fixed for the
        // activity's life.
        boolean isOnlyPrivacyPolicy = isOnlyPrivacyPolicy();

        initViewPager(isOnlyPrivacyPolicy);

        TextView privacyPolicyText = binding.hPrivacyPolicyText;
        String description = getString(R.string.h_wt_privacy_policy_description);
        SecureRandom secureRandom = StringUtils.random;
        // FROM_HTML_MODE_LEGACY turns the markup in the string resource into styled text.
        privacyPolicyText.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));

        // ViewPager does not call onPageSelected for the initial page, so position 0 is reported
        // by hand.
        onPageChanged(0, isOnlyPrivacyPolicy);

        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dispatchPageChanged(WalkThroughActivity.this, position, isOnlyPrivacyPolicy);
            }
        });

        // This is the result if the user leaves with back; only onClickAgree replaces it.
        setResult(RESULT_CANCELED);

        onBackPressedCallback();
    }

    private void initViewPager(boolean isOnlyPrivacyPolicy) {
        // Each fragment reads its page type from the "key_page_type" argument.
        var fragments = new ArrayList<Fragment>();

        if (isOnlyPrivacyPolicy) {
            var b3 = new Bundle();
            b3.putSerializable("key_page_type", WalkThroughViewModel.PageType.PRIVACY_POLICY);
            fragments.add(Fragment.instantiate(this, WtPrivacyPolicyFragment.class.getName(), b3));
        } else {
            var b0 = new Bundle();
            b0.putSerializable("key_page_type", WalkThroughViewModel.PageType.PAGE_1);
            fragments.add(Fragment.instantiate(this, WtPageFragment.class.getName(), b0));

            var b1 = new Bundle();
            b1.putSerializable("key_page_type", WalkThroughViewModel.PageType.PAGE_2);
            fragments.add(Fragment.instantiate(this, WtPageFragment.class.getName(), b1));

            var b2 = new Bundle();
            b2.putSerializable("key_page_type", WalkThroughViewModel.PageType.PAGE_3);
            fragments.add(Fragment.instantiate(this, WtPageFragment.class.getName(), b2));

            var b3 = new Bundle();
            b3.putSerializable("key_page_type", WalkThroughViewModel.PageType.PRIVACY_POLICY);
            fragments.add(Fragment.instantiate(this, WtPrivacyPolicyFragment.class.getName(), b3));
        }

        var adapter = new WtFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        binding.viewPager.setAdapter(adapter);

        // In privacy-policy-only mode there is a single page, so the default off-screen limit is
        // kept.
        if (!isOnlyPrivacyPolicy) {
            binding.viewPager.setOffscreenPageLimit(SCREEN_PAGE_LIMIT);
        }
    }

    private boolean isOnlyPrivacyPolicy() {
        // Example: scheme type "2" in any case gives true whatever the referrer; any other or
        // blank scheme gives true only when a referrer book id is non-blank.
        boolean hasReferrer = !StringUtils.isBlank(getApp().getReferrerBookId());

        String scheme = getApp().getSchemeInfo().get("SCHEME_TYPE");
        if (StringUtils.equalsIgnoreCaseNonBlank(scheme, String.valueOf(2))) {
            return true;
        } else {
            return hasReferrer;
        }
    }

    private void onBackPressedCallback() {
        var callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Scheme info is cleared even when a viewer is launching and the activity stays
                // open.
                getApp().clearSchemeInfo();

                if (isLaunchingViewer()) {
                    return;
                }

                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    //
    // Event Handler
    //

    private void onPageChanged(int position, boolean isOnlyPrivacyPolicy) {
        // The view model decides from position and mode whether the privacy-policy layout shows,
        // and each selection of that page sends the privacy-policy event again.
        boolean isSelectedPagePrivacyPolicy = viewModel.isSelectedPagePrivacyPolicy(position, isOnlyPrivacyPolicy);
        viewModel.setVisibleLayout(isSelectedPagePrivacyPolicy);

        setIndicator(position, INDICATOR_COUNT);

        if (isSelectedPagePrivacyPolicy) {
            sendEventTracker(
                    getString(R.string.h_event_content_type_privacy_policy),
                    getString(R.string.h_event_item_id_privacy_policy_popup)
            );
        }
    }

    private void setIndicator(int position, int count) {
        int size = getResources().getDimensionPixelSize(R.dimen.h_dp_pad_25);

        // Dots are rebuilt from scratch on every page change.
        binding.lytIndicator.removeAllViews();

        for (int i = 0; i < count; i++) {
            var view = new ImageView(this);

            int padding = getResources().getDimensionPixelOffset(R.dimen.h_dp_pad_8);
            view.setPadding(padding, padding, padding, padding);

            if (i == position) {
                view.setImageResource(R.drawable.h_indicator_on);
            } else {
                view.setImageResource(R.drawable.h_indicator_off);
            }

            binding.lytIndicator.addView(view, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * Stores the agreement date, returns RESULT_OK to the caller and logs the agreement event.
     */
    public void onClickAgree(View view) {
        WalkThroughViewModel.setAgreementDate(this);
        setResult(RESULT_OK);
        finish();
        sendEventTracker(
                getString(R.string.h_event_content_type_privacy_policy),
                getString(R.string.h_event_item_id_agree_privacy_policy)
        );
    }

    public void onClickNext(View view) {
        // Example: on position 2 of four pages nextIndex 3 is shown; on the last page nothing
        // happens.
        int nextIndex = binding.viewPager.getCurrentItem() + 1;
        if (nextIndex < binding.viewPager.getAdapter().getCount()) {
            binding.viewPager.setCurrentItem(nextIndex);
        }
    }

    //
    // Override Activity
    //

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        configureScreenOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.h_activity_walk_through_activity);
        setCurrentActivityNumber(40);
        setInsets(findViewById(R.id.root_walk_through), findViewById(R.id.walk_through_status_bar_placeholder));

        configureScreenOrientation();

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are removed after super.onDestroy; the checks cover a binding that was never
        // set.
        if (null != binding && null != binding.viewPager) {
            binding.viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        sendScreenTracker(getString(R.string.h_screen_name_walk_through));
    }
}
