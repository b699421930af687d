/*
 * Shows the comment list for a book and acts on the chosen comment. Each onResume starts a
 * background thread running CommentLoader, which posts message codes to CommentHandler: 4099 shows
 * the progress dialog, 4098 carries the built list and 4100 dismisses the dialog. updateList then
 * swaps in a new adapter or shows the empty message. It also starts a 4101 loop that redraws the
 * list every second until onStop removes it. A long press stores selectedItem, and the context
 * menu uses its offset and percent to open display, edit or page view, or to confirm a delete. The
 * handler's 4096 case carries out the delete and reloads the list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.dnpiv.activity.CommentDisplayActivity;
import jp.co.seldevex.dnpiv.activity.CommentEditActivity;
import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

public class CommentListFragment extends BaseTabListFragment
{
	/**
	 * Looked up in onActivityCreated, so it stays null until the fragment's view exists.
	 */
	public ListView listView = null;

	public LinearLayout emptyLayout = null;
	public TextView emptyText = null;

	public CommentListAdapter adapter = null;

	/**
	 * Set by onCreateContextMenu and read by both the menu actions and the 4096 delete case, so it
	 * must still point at the long-pressed row when the delete runs.
	 */
	public CommentItem selectedItem = null;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * fragment, and the loader thread uses it to reach that thread.
	 */
	public final CommentHandler handler = new CommentHandler(this);
	public final CommentLoader loader = new CommentLoader(this);

	public static void updateList(CommentListFragment fragment, ArrayList arraylist)
	{
		// An empty list keeps the old adapter in place and only hides the ListView behind the
		// empty message.
		if (arraylist.size() > 0)
		{
			fragment.listView.setVisibility(View.VISIBLE);
			fragment.emptyLayout.setVisibility(View.GONE);
			// Casting requires the host to be a TabListActivity, and the blankColor extra of its
			// launching intent goes straight to the adapter.
			String s = ((TabListActivity)fragment.getActivity()).getIntent().getStringExtra("blankColor");
			fragment.adapter = new CommentListAdapter(fragment.getActivity(), arraylist, s);
			fragment.listView.setAdapter(fragment.adapter);
			// 4101 is first posted only here, after adapter has been assigned, so the 4101 case
			// can call notifyDataSetChanged on it without a null check.
			fragment.handler.sendEmptyMessageDelayed(4101, 1000L);
		}
		else
		{
			fragment.listView.setVisibility(View.GONE);
			fragment.emptyLayout.setVisibility(View.VISIBLE);
			fragment.emptyText.setText(R.string.v_dnpiv_comment_list_empty_msg);
		}
	}

	public final void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		listView = (ListView)getView().findViewById(R.id.v_dnpiv_list_view_list);
		// Views exist only after onCreateView has inflated the layout, so the lookups happen here
		// rather than in a constructor.
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(itemClickListener);
		emptyLayout = (LinearLayout)getView().findViewById(R.id.v_dnpiv_list_view_empty_layout);
		emptyText = (TextView)getView().findViewById(R.id.v_dnpiv_list_view_empty_text);
		// Registering makes a long press call onCreateContextMenu, which is where selectedItem
		// gets set.
		registerForContextMenu(listView);
	}

	public final void onActivityResult(int i, int j, Intent intent)
	{
		if (getActivity() != null)
		{
			// While attached, the result from the display or edit screen (request codes 3 and 2
			// alike) becomes the host's own result and is kept as pendingIntent for later
			// page-view launches; super runs only when detached.
			getActivity().setResult(j, intent);
			((TabListActivity)getActivity()).pendingIntent = intent;
			return;
		} else
		{
			super.onActivityResult(i, j, intent);
			return;
		}
	}

	public final boolean onContextItemSelected(MenuItem menuitem)
	{
		CommentItem item = selectedItem;
		// With no long-pressed row recorded, the menu event is left to the default handling.
		if (item == null)
			return super.onContextItemSelected(menuitem);
		String s = item.offset;
		int i = item.percent;
		Intent intent;
		if (menuitem.getItemId() == R.id.v_dnpiv_context_menu_comment_display)
		{
			intent = new Intent();
			// All extras of the host's launching intent are copied before offset and percent, so
			// these two override any same-named keys.
			intent.putExtras(getActivity().getIntent().getExtras());
			intent.setClass(getActivity(), CommentDisplayActivity.class);
			intent.putExtra("offset", s);
			intent.putExtra("percent", i);
			startActivityForResult(intent, 3);
			return true;
		}

		if (menuitem.getItemId() == R.id.v_dnpiv_context_menu_comment_move_page)
		{
			Intent intent2 = ((TabListActivity)getActivity()).pendingIntent;
			Intent intent3 = new Intent();
			intent3.putExtras(getActivity().getIntent().getExtras());
			intent3.setClass(getActivity(), PageViewActivity.class);
			intent3.putExtra("offset", s);
			// pendingIntent extras are merged last and overwrite keys already set; if the last
			// result carried an offset, that one wins over the row's offset.
			if (intent2 != null)
				intent3.putExtras(intent2.getExtras());
			// CLEAR_TOP drops any activities above an existing page view, and finish closes the
			// list host as well.
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			getActivity().finish();
			return true;
		}
		if (menuitem.getItemId() == R.id.v_dnpiv_context_menu_comment_edit)
		{
			intent = new Intent();
			intent.putExtras(getActivity().getIntent().getExtras());
			intent.setClass(getActivity(), CommentEditActivity.class);
			intent.putExtra("offset", s);
			intent.putExtra("percent", i);
			startActivityForResult(intent, 2);
			return true;
		} else
		{
			if (menuitem.getItemId() == R.id.v_dnpiv_context_menu_comment_delete)
			{
				String s1 = getString(R.string.v_dnpiv_comment_confirm_delete);
				// Only asks for confirmation here; the mark is deleted in the handler's 4096 case,
				// using selectedItem.
				showConfirmDialog(handler, s1);
				return true;
			}
			return super.onContextItemSelected(menuitem);
		}
	}

	public final void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
	    super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		getActivity().getMenuInflater().inflate(R.menu.v_dnpiv_context_menu_comment, contextmenu);
		// The cast happens before the instanceof check, and selectedItem changes only when the
		// long-pressed view is the ListView itself.
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		if (view instanceof ListView)
		{
			selectedItem = (CommentItem)((ListView)view).getItemAtPosition(adaptercontextmenuinfo.position);
		}
	}

	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		return layoutinflater.inflate(R.layout.v_dnpiv_listview, viewgroup, false);
	}

	public final void onDestroyView()
	{
		if (adapter != null)
		{
			// Clearing and detaching the adapter before super lets the old list drop its rows when
			// the view is torn down.
			adapter.clear();
		}
		if (listView != null)
		{
			listView.setAdapter(null);
		}
		super.onDestroyView();
	}

	public final void onResume()
	{
		super.onResume();
		(new Thread(loader)).start();
	}

	public final void onStop()
	{
		// Stops the one-second redraw loop while hidden; a reload on the next resume restarts it
		// through updateList when the list is non-empty.
		handler.removeMessages(4101);
		super.onStop();
	}

	/**
	 * A tap opens the page view at the row's offset and percent. Unlike the menu actions, it
	 * copies none of the host's launching extras and merges in only the pendingIntent extras,
	 * which can overwrite offset or percent.
	 */
	public final android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener()
	{

		public final void onItemClick(AdapterView adapterview, View view, int i, long l)
		{
			CommentListFragment commentlistfragment = CommentListFragment.this;
			Intent intent = ((TabListActivity)commentlistfragment.getActivity()).pendingIntent;
			String s = commentlistfragment.adapter.getItem(i).offset;
			int j = commentlistfragment.adapter.getItem(i).percent;
			Intent intent1 = new Intent();
			intent1.setClass(commentlistfragment.getActivity(), PageViewActivity.class);
			intent1.putExtra("offset", s);
			intent1.putExtra("percent", j);
			if (intent != null)
				intent1.putExtras(intent.getExtras());
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			commentlistfragment.startActivity(intent1);
			commentlistfragment.getActivity().finish();
		}
	};

	public static final class CommentHandler extends Handler
	{
		/**
		 * A weak reference lets queued messages, including the delayed 4101, outlive the fragment
		 * without keeping it in memory; messages arriving after collection are ignored.
		 */
		public final WeakReference<CommentListFragment> owner;

		public final void handleMessage(Message message)
		{
			CommentListFragment fragment = owner.get();
			if (fragment == null)
				return;
			// Any exception in a message is swallowed, except that a failing 4096 (for example,
			// no matching mark at get(0)) shows the delete error and reloads the list.
			try
			{
				switch (message.what)
				{
				case 4099:
					fragment.showProgressDialog();
					return;

				case 4100:
					// Dismissing clears the field, so a repeated 4100 finds null and does nothing.
					if (fragment.dialog != null)
					{
						fragment.dialog.dismiss();
						fragment.dialog = null;
						return;
					}
					break;

				case 4098:
					ArrayList arraylist = (ArrayList)message.obj;
					CommentListFragment.updateList(fragment, arraylist);
					return;

				case 4101:
					fragment.adapter.notifyDataSetChanged();
					// Each run posts the next one, keeping a one-second redraw cycle going until
					// onStop removes pending 4101 messages.
					fragment.handler.sendEmptyMessageDelayed(4101, 1000L);
					return;

				case 4096:
					// String.valueOf turns a null offset into "null" rather than throwing here.
					String s = String.valueOf(fragment.selectedItem.offset);
					// Only the first mark found for the offset is deleted.
					Mark mark = LinkAreaUtils.findMarksByOffset(s).get(0);
					int i = LinkAreaUtils.deleteMark(mark);
					// A non-zero result code is turned into a message by buildErrorMessage; the
					// error is shown only while a context exists, but the list is reloaded either
					// way.
					if (i != 0)
					{
						Context context = fragment.getContext();
						if (context != null)
						{
							String s1 = fragment.getResources().getString(R.string.v_dnpiv_comment_err_del);
							String s2 = DatabaseUtils.buildErrorMessage(context, i, s1);
							fragment.showError(s2);
						}
					}
					(new Thread(fragment.loader)).start();

					break;

				}
				return;
			}catch (Throwable throwable)
			{
				if (message.what == 4096)
				{
					if (fragment.getContext() != null)
					{
						fragment.showError(fragment.getResources().getString(R.string.v_dnpiv_comment_err_del));
					}
					(new Thread(fragment.loader)).start();
				}
				return;
			}
		}

		public CommentHandler(CommentListFragment commentlistfragment)
		{
			owner = new WeakReference(commentlistfragment);
		}
	}

}
