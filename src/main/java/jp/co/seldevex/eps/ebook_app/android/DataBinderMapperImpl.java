/*
 * Resolves layout resource ids and root-view tags into the binding classes for fifteen data-bound
 * layouts. Each layout gets a local number from 1 to 15. INTERNAL_LAYOUT_ID_LOOKUP turns an
 * R.layout id into that number, and getDataBinder switches on it, checks the root view's tag, then
 * constructs the matching BindingImpl. LayoutKeys maps the same tag strings back to R.layout ids
 * for getLayoutId, and BrKeys maps binding-variable ids to their names for convertBrIdToString.
 * All tables are static and filled once in static initializers, so an instance holds no state of
 * its own.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentMylistSummaryBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationInfoBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationListBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityContinuationListBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityNotPurchasedSeriesListBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityWalkThroughActivityBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityWithdrawalBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HContinuationListLineRowBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HDialogEbookCancelBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HDialogOneStepPurchaseBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HFragmentWtPageBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HFragmentWtPrivacyPolicyBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HMylistSummaryLineRowBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HNotPurchasedSeriesListLineRowBindingImpl;
import jp.co.seldevex.eps.ebook_app.android.databinding.HPushListRowBindingImpl;

import unnamed.Preconditions2;
import unnamed.SharedHelpers;
import unnamed.ErrorLogger;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout it does not handle. A new layout needs the next unused
   * positive number, a put in the static block below, a switch case in getDataBinder and a tag
   * entry in LayoutKeys.
   */
  private static final int LAYOUT_FRAGMENTMYLISTSUMMARY = 1;

  private static final int LAYOUT_FRAGMENTNOTIFICATIONINFO = 2;

  private static final int LAYOUT_FRAGMENTNOTIFICATIONLIST = 3;

  private static final int LAYOUT_HACTIVITYCONTINUATIONLIST = 4;

  private static final int LAYOUT_HACTIVITYNOTPURCHASEDSERIESLIST = 5;

  private static final int LAYOUT_HACTIVITYWALKTHROUGHACTIVITY = 6;

  private static final int LAYOUT_HACTIVITYWITHDRAWAL = 7;

  private static final int LAYOUT_HCONTINUATIONLISTLINEROW = 8;

  private static final int LAYOUT_HDIALOGEBOOKCANCEL = 9;

  private static final int LAYOUT_HDIALOGONESTEPPURCHASE = 10;

  private static final int LAYOUT_HFRAGMENTWTPAGE = 11;

  private static final int LAYOUT_HFRAGMENTWTPRIVACYPOLICY = 12;

  private static final int LAYOUT_HMYLISTSUMMARYLINEROW = 13;

  private static final int LAYOUT_HNOTPURCHASEDSERIESLISTLINEROW = 14;

  private static final int LAYOUT_HPUSHLISTROW = 15;

  /**
   * Keyed by R.layout id and valued by the local numbers above. The capacity of 15 matches the
   * number of puts in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    // Every layout put here must also have a case in getDataBinder and a tag in LayoutKeys;
    // otherwise lookups for it end in null or 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mylist_summary, LAYOUT_FRAGMENTMYLISTSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notification_info, LAYOUT_FRAGMENTNOTIFICATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notification_list, LAYOUT_FRAGMENTNOTIFICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_activity_continuation_list, LAYOUT_HACTIVITYCONTINUATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_activity_not_purchased_series_list, LAYOUT_HACTIVITYNOTPURCHASEDSERIESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_activity_walk_through_activity, LAYOUT_HACTIVITYWALKTHROUGHACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_activity_withdrawal, LAYOUT_HACTIVITYWITHDRAWAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_continuation_list_line_row, LAYOUT_HCONTINUATIONLISTLINEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_dialog_ebook_cancel, LAYOUT_HDIALOGEBOOKCANCEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_dialog_one_step_purchase, LAYOUT_HDIALOGONESTEPPURCHASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_fragment_wt_page, LAYOUT_HFRAGMENTWTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_fragment_wt_privacy_policy, LAYOUT_HFRAGMENTWTPRIVACYPOLICY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_mylist_summary_line_row, LAYOUT_HMYLISTSUMMARYLINEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_not_purchased_series_list_line_row, LAYOUT_HNOTPURCHASEDSERIESLISTLINEROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h_push_list_row, LAYOUT_HPUSHLISTROW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency, the base adapters mapper from the data binding
    // library, so the bindings it knows can be resolved alongside this module's.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns the variable name for a BR id, for example 13 gives "pushData"; an id not in BrKeys
    // gives null from SparseArray.get.
    return BrKeys.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An unregistered layoutId comes back as 0, skips the whole block and reaches the final
    // return, so this mapper returns null for layouts it does not list.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be registered, and it must equal exactly the
      // string expected for that layout.
      final Object tag = view.getTag();
      if(tag == null) {
        // A view without a tag is reported through Preconditions2.fail and yields null instead of
        // a binding.
        Preconditions2.fail("view must have a tag");
        return null;
      }
      // Example: R.layout.h_push_list_row looks up to 15 and reaches the LAYOUT_HPUSHLISTROW case.
      // With the tag "layout/h_push_list_row_0" it builds an HPushListRowBindingImpl; any other
      // tag is logged with the received value and null is returned. Every case follows this check,
      // construct or log pattern.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMYLISTSUMMARY: {
          // equals is called on the literal, so a tag that is not a String fails the comparison
          // instead of throwing.
          if ("layout/fragment_mylist_summary_0".equals(tag)) {
            return new FragmentMylistSummaryBindingImpl(bindingComponent, view);
          }
          // The message is built with SharedHelpers.concat from the received tag and fixed text,
          // and the case returns null instead of a binding.
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for fragment_mylist_summary is invalid. Received: "));
          return null;
        }
        case  LAYOUT_FRAGMENTNOTIFICATIONINFO: {
          if ("layout/fragment_notification_info_0".equals(tag)) {
            return new FragmentNotificationInfoBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for fragment_notification_info is invalid. Received: "));
          return null;
        }
        case  LAYOUT_FRAGMENTNOTIFICATIONLIST: {
          if ("layout/fragment_notification_list_0".equals(tag)) {
            return new FragmentNotificationListBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for fragment_notification_list is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HACTIVITYCONTINUATIONLIST: {
          if ("layout/h_activity_continuation_list_0".equals(tag)) {
            return new HActivityContinuationListBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_activity_continuation_list is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HACTIVITYNOTPURCHASEDSERIESLIST: {
          if ("layout/h_activity_not_purchased_series_list_0".equals(tag)) {
            return new HActivityNotPurchasedSeriesListBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_activity_not_purchased_series_list is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HACTIVITYWALKTHROUGHACTIVITY: {
          if ("layout/h_activity_walk_through_activity_0".equals(tag)) {
            return new HActivityWalkThroughActivityBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_activity_walk_through_activity is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HACTIVITYWITHDRAWAL: {
          if ("layout/h_activity_withdrawal_0".equals(tag)) {
            return new HActivityWithdrawalBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_activity_withdrawal is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HCONTINUATIONLISTLINEROW: {
          if ("layout/h_continuation_list_line_row_0".equals(tag)) {
            return new HContinuationListLineRowBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_continuation_list_line_row is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HDIALOGEBOOKCANCEL: {
          if ("layout/h_dialog_ebook_cancel_0".equals(tag)) {
            return new HDialogEbookCancelBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_dialog_ebook_cancel is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HDIALOGONESTEPPURCHASE: {
          if ("layout/h_dialog_one_step_purchase_0".equals(tag)) {
            return new HDialogOneStepPurchaseBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_dialog_one_step_purchase is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HFRAGMENTWTPAGE: {
          if ("layout/h_fragment_wt_page_0".equals(tag)) {
            return new HFragmentWtPageBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_fragment_wt_page is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HFRAGMENTWTPRIVACYPOLICY: {
          if ("layout/h_fragment_wt_privacy_policy_0".equals(tag)) {
            return new HFragmentWtPrivacyPolicyBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_fragment_wt_privacy_policy is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HMYLISTSUMMARYLINEROW: {
          if ("layout/h_mylist_summary_line_row_0".equals(tag)) {
            return new HMylistSummaryLineRowBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_mylist_summary_line_row is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HNOTPURCHASEDSERIESLISTLINEROW: {
          if ("layout/h_not_purchased_series_list_line_row_0".equals(tag)) {
            return new HNotPurchasedSeriesListLineRowBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_not_purchased_series_list_line_row is invalid. Received: "));
          return null;
        }
        case  LAYOUT_HPUSHLISTROW: {
          if ("layout/h_push_list_row_0".equals(tag)) {
            return new HPushListRowBindingImpl(bindingComponent, view);
          }
          ErrorLogger.error(SharedHelpers.concat(tag, "The tag for h_push_list_row is invalid. Received: "));
          return null;
        }
      }
    }
    // Only reached for ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since each of the fifteen
    // registered numbers returns inside its own case.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag, so callers read 0 as no matching
    // layout.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/fragment_notification_list_0" gives R.layout.fragment_notification_list.
    // For an unlisted tag the Integer is null, and the ternary turns it into 0 instead of unboxing
    // null.
    Integer tmpVal = LayoutKeys.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty arrays return null before any lookup, since views[0] would otherwise be out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    // No case here builds a binding from several root views. For a registered layout only the
    // first view's tag is checked, and the method returns null for every input.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        // A missing tag is reported through Preconditions2.fail. Unlike the single-view overload
        // there is no early return here, but the result is the same null.
        Preconditions2.fail("view must have a tag");
      }
    }
    return null;
  }

  public static class BrKeys {
    /**
     * Capacity 18 covers ids 0 through 17. The ids are dense and follow the names in alphabetical
     * order, with 0 bound to "_all".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    /**
     * The private constructor leaves BrKeys as a holder for its static table only.
     */
    private BrKeys() {
    }

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "body");
      sKeys.put(2, "bookCount");
      sKeys.put(3, "bookTitle");
      sKeys.put(4, "continuationBookData");
      sKeys.put(5, "deliveryDate");
      sKeys.put(6, "displayAuthor");
      sKeys.put(7, "displayAuthors");
      sKeys.put(8, "myListSummaryData");
      sKeys.put(9, "myListTitle");
      sKeys.put(10, "newArrivalFlag");
      sKeys.put(11, "newArrivals");
      sKeys.put(12, "notPurchasedSeriesData");
      sKeys.put(13, "pushData");
      sKeys.put(14, "salesStartDate");
      sKeys.put(15, "selectedFlag");
      sKeys.put(16, "thumbnailPath");
      sKeys.put(17, "viewModel");
    }
  }

  public static class LayoutKeys {
    /**
     * Keys are the exact tag strings tested in getDataBinder, and values are the R.layout ids.
     * This gives the reverse path: getLayoutId turns a tag into a layout id, and getDataBinder
     * turns that id into a binding.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    private LayoutKeys() {
    }

    static {
      // Every tag ends in "_0" and must match the literal compared in its switch case character
      // for character, or getDataBinder logs it as invalid.
      sKeys.put("layout/fragment_mylist_summary_0", R.layout.fragment_mylist_summary);
      sKeys.put("layout/fragment_notification_info_0", R.layout.fragment_notification_info);
      sKeys.put("layout/fragment_notification_list_0", R.layout.fragment_notification_list);
      sKeys.put("layout/h_activity_continuation_list_0", R.layout.h_activity_continuation_list);
      sKeys.put("layout/h_activity_not_purchased_series_list_0", R.layout.h_activity_not_purchased_series_list);
      sKeys.put("layout/h_activity_walk_through_activity_0", R.layout.h_activity_walk_through_activity);
      sKeys.put("layout/h_activity_withdrawal_0", R.layout.h_activity_withdrawal);
      sKeys.put("layout/h_continuation_list_line_row_0", R.layout.h_continuation_list_line_row);
      sKeys.put("layout/h_dialog_ebook_cancel_0", R.layout.h_dialog_ebook_cancel);
      sKeys.put("layout/h_dialog_one_step_purchase_0", R.layout.h_dialog_one_step_purchase);
      sKeys.put("layout/h_fragment_wt_page_0", R.layout.h_fragment_wt_page);
      sKeys.put("layout/h_fragment_wt_privacy_policy_0", R.layout.h_fragment_wt_privacy_policy);
      sKeys.put("layout/h_mylist_summary_line_row_0", R.layout.h_mylist_summary_line_row);
      sKeys.put("layout/h_not_purchased_series_list_line_row_0", R.layout.h_not_purchased_series_list_line_row);
      sKeys.put("layout/h_push_list_row_0", R.layout.h_push_list_row);
    }
  }
}
