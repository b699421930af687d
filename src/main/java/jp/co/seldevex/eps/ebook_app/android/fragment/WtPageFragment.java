/*
 * Shows one walkthrough page. Each view creation makes a fresh WalkThroughViewModel, binds it to
 * the inflated layout, then reads the page type from the fragment arguments and asks the view
 * model to display that page's image. The layout can set its image through the imageSrc binding
 * adapter, which takes a drawable resource id.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HFragmentWtPageBinding;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

public class WtPageFragment extends BaseFragment {

    private HFragmentWtPageBinding binding;
    private WalkThroughViewModel viewModel;

    /**
     * View Init
     */
    private void init() {
        // The page type comes from the arguments bundle, so the fragment must be created with
        // arguments that WalkThroughViewModel.getPageType can read.
        WalkThroughViewModel.PageType pageType = WalkThroughViewModel.getPageType(getArguments());
        viewModel.displayImage(pageType);
    }

    /**
     * DatabindingのsetImageResource
     * @param imageView
     * @param res
     */
    @BindingAdapter("imageSrc")
    public static void setImageSrc(ImageView imageView, int res) {
        // A null view is skipped, so the binding call does nothing instead of failing.
        if (imageView != null) {
            imageView.setImageResource(res);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewModel = new WalkThroughViewModel();

        binding = DataBindingUtil.inflate(inflater, R.layout.h_fragment_wt_page, container, false);
        binding.setViewModel(viewModel);

        // init runs only after viewModel is assigned and bound, because it calls displayImage on
        // it.
        init();

        return binding.getRoot();
    }

}
