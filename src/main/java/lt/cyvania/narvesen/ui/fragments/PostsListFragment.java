/*
 * Lists the posts whose start and end dates enclose today, loaded by a CursorLoader from a joined
 * content URI and ordered by weight, then by id, both descending. A CursorAdapter turns each
 * cursor row into a Post and fills a row view, reusing views through a ViewHolder kept in the view
 * tag. The loader starts in onActivityCreated and restarts on each onResume, and every finished
 * cursor is swapped into the adapter. A tapped row opens the music screen for type 3. For type 2
 * it fetches the user's loyalties and opens StickersActivity for the matching one, or the post
 * screen on error. Any other type opens the post screen.
 */
package lt.cyvania.narvesen.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import lt.cyvania.narvesen.R;
import lt.cyvania.narvesen.bundle.BundleHolder;
import lt.cyvania.narvesen.helpers.ImgSizeHelper;
import lt.cyvania.narvesen.images.MyScrollListener;
import lt.cyvania.narvesen.model.Post;
import lt.cyvania.narvesen.model.StickersLoyalties;
import lt.cyvania.narvesen.model.StickersLoyalty;
import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MusicActivity;
import lt.cyvania.narvesen.ui.activities.PostActivity;
import lt.cyvania.narvesen.ui.activities.StickersActivity;
import lt.cyvania.utils.AppFont;
import lt.cyvania.utils.AppLog;

public class PostsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "PostFragment";
    private ListView listView;

    /**
     * The ListView shows this view whenever the adapter has no rows.
     */
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        Log.e("postListFragment", "onCreateView");
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Created in onActivityCreated before initLoader, so the loader callbacks always find it in
     * place.
     */
    private MyAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new MyAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new MyScrollListener(imageLoader));
        // Loader id 0 is the same id that onResume restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows initLoader, so the query starts again. On every return to
        // the screen, date('now') in the filter is evaluated anew.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Row views come from newView with a ViewHolder tag, and bindView fills them from the cursor's
     * current row.
     */
    private class MyAdapter extends CursorAdapter {
        public MyAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.post_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            //Add view references to the viewHolder
            viewHolder.postImage = (ImageView) v.findViewById(R.id.imageView_post);
            ViewGroup.LayoutParams params = viewHolder.postImage.getLayoutParams();
            // The params object is changed in place before the row is attached, so the new height
            // applies at the row's first layout.
            params.height = ImgSizeHelper.getHeight(getActivity());
            viewHolder.postTitle = (TextView) v.findViewById(R.id.textView_title);
            viewHolder.postDescription = (TextView) v.findViewById(R.id.loyalty_details);

            viewHolder.postCustomField = (TextView) v.findViewById(R.id.textView_post_custom_field);
            viewHolder.postCustomFieldImg = (ImageView) v.findViewById(R.id.imageView_post_custom_field);
            viewHolder.postCustomFieldContainer = (LinearLayout) v.findViewById(R.id.custom_field_container);
            // bindView reads this tag back, so every view it receives must have been created by
            // newView.
            v.setTag(viewHolder);

            // The font is applied once per created row, not again when a row is reused.
            AppFont.setCustomFont(v, getActivity().getAssets());

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            View v;
            if (convertView == null) {
                v = newView(mContext, mCursor, parent);
            } else {
                v = convertView;
            }

            bindView(v, mContext, mCursor);
            return v;

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Reads the row at the cursor's current position, which getView has just moved to.
            final Post post = new Post(cursor);

            Log.e("PostTitle", post.getPostTitle() + " endDate:" + post.getPostEndDate() + " sth:" + post.getPostType());

            viewHolder.postTitle.setText(post.getPostTitle());
            viewHolder.postDescription.setText(post.getPostContent());

            // A null custom field hides its whole container. Otherwise the text is set and the
            // container shown again, which recycled rows need.
            if (post.getPostCustomField() == null) {
                viewHolder.postCustomFieldContainer.setVisibility(View.GONE);
            } else {
                viewHolder.postCustomField.setText(post.getPostCustomField());
                viewHolder.postCustomFieldContainer.setVisibility(View.VISIBLE);
            }

            // A fresh listener per bind captures this row's post, so a reused row acts on the post
            // now shown in it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (post.getPostType() == 3) {
                        Intent intent = new Intent(getActivity(), MusicActivity.class);
                        intent.putExtra(MusicActivity.POST_ID, post.getPostId());
                        intent.putExtra(MusicActivity.FILE_URL, post.getPostMusic());
                        intent.putExtra(MusicActivity.FILE_NAME, post.getPostMusicFile());
                        startActivity(intent);
                    } else if (post.getPostType() == 2) {
                        UserProfile userProfile = app.getUserProfile();

                        // The answer arrives asynchronously after the tap, so the fragment may be
                        // detached by then.
                        api.getLoyalties(userProfile, new Response.Listener<StickersLoyalties>() {

                            @Override
                            public void onResponse(StickersLoyalties response) {
                                // A list left before the answer came opens nothing.
                                if (getActivity() == null) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt(StickersLoyalty.LOYALTY_SIZE, response.getResult().size());
                                for(int i = 0; i < response.getResult().size(); i++) {

                                    StickersLoyalty stickersLoyalty = response.getResult().get(i);

                                    // Each loyalty whose id equals the post's loyalty id starts
                                    // StickersActivity. If none match, nothing opens.
                                    if (stickersLoyalty.getLoyaltyId() == post.getLoyaltyId()) {
                                        Intent intent = new Intent(getActivity(), StickersActivity.class);
                                        BundleHolder bundleHolder = new BundleHolder();
                                        // The min and max prize values are filled in before the
                                        // loyalty is bundled.
                                        bundleHolder.setStickerLoyalty(setMinMaxPrizeValues(stickersLoyalty));
                                        intent.putExtra(StickersLoyalty.LOYALTY_TAG, bundleHolder.getBundle());
                                        intent.putExtra("isItNewsAndDiscounts", true);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Response.ErrorListener()", "@PostsListFragment");
                                // Same guard as the success path, for a list left before the error
                                // arrived.
                                if (getActivity() == null) {
                                    return;
                                }
                                // On a failed loyalty request the post opens as a normal post,
                                // with its id and title.
                                Intent intent = new Intent(getActivity(), PostActivity.class);
                                intent.putExtra("id", post.getPostId());
                                intent.putExtra("title", post.getPostTitle());
                                startActivity(intent);
                            }
                        });

                    } else {
                        Intent intent = new Intent(getActivity(), PostActivity.class);
                        intent.putExtra("id", post.getPostId());
                        intent.putExtra("title", post.getPostTitle());
                        startActivity(intent);
                    }
                }
            });

            // The image is requested on every bind, with the placeholder shown until it loads.
            imageLoader.get(post.getPostFeaturedImage(), viewHolder.postImage, R.drawable.img_placeholder);
        }

        /**
         * Scans the prizes, ignoring values of zero or below, and writes the results into the same
         * loyalty it returns. Prizes 0, 50 and 20 give min 20 and max 50. An empty list, or one
         * with no positive value, leaves min at 999999999 and max at 0.
         */
        private StickersLoyalty setMinMaxPrizeValues(StickersLoyalty stickersLoyalty ) {
            int min = 999999999;
            int max = 0;

            for(int j = 0 ; j < stickersLoyalty.getPrizes().size() ; j++ ) {
                int prizeValue = stickersLoyalty.getPrizes().get(j).getPrizeValue();
                if (min > prizeValue && prizeValue > 0) {
                    min = prizeValue;
                }
                if(max < prizeValue && prizeValue > 0) {
                    max = prizeValue;
                }
            }

            stickersLoyalty.setMinPrizeValue(min);
            stickersLoyalty.setMaxPrizeValue(max);

            return stickersLoyalty;
        }

        @Override
        public long getItemId(int position) {
            // getItem moves the cursor to the position, so the list's item ids are the posts' own
            // ids.
            final Post post = new Post((Cursor) getItem(position));
            return post.getPostId();
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_news_and_discounts);
    }

    public static class ViewHolder {
        ImageView postImage;
        TextView postTitle;
        TextView postDescription;
        TextView postCustomField;
        ImageView postCustomFieldImg;
        LinearLayout postCustomFieldContainer;
    }

    /**
     * Concatenates with no separator: {"Post.*", "icon"} becomes "Post.*icon". It is used only to
     * build the log line below.
     */
    public String join(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String s : parts) {
            builder.append(s);
        }
        return builder.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // All Post columns, plus icon from the joined table.
        String[] projection = {"Post.*", "icon"};
        String orderBy = "postWeight DESC, postId DESC";
        // date() compares whole days, so both ends are inclusive: a post ending today still shows,
        // and one starting today already shows.
        String where = "date(postEndDate) >= date('now') AND date(postStartDate) <= date('now')";
        Log.e("Where", join(projection) + " " + orderBy + where);
        AppLog.d("Where:" + where);

        return new CursorLoader(getActivity(), Post.CONTENT_URI_JOIN, projection, where, null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor leaves the old cursor open, because the CursorLoader owns and closes the
        // cursors it delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor the loader is about to close, so the adapter never reads it.
        adapter.swapCursor(null);
    }

    @Override
    public String tag() {
        return TAG;
    }
}
