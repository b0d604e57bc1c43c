/*
 * Fills a RecyclerView with match tips from a ListViewData array, showing only a limited number of
 * them followed by a subscribe button row. getItemCount works out that number from
 * MainActivity.rewardPurse and the array length and stores it in display. getItemViewType then
 * reads display to decide which position becomes the subscribe row, so the count must be computed
 * before view types are asked for. onCreateViewHolder inflates one layout per view type, and
 * onBindViewHolder fills tip rows and scales each row in the first time its position is reached.
 */
package net.selratia.goalgoalpremium;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

public class ListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ListViewData[] mListViewData;
    private Context mContext;

    final int VIEW_TYPE_TIP = 0;
    final int VIEW_TYPE_SUBSCRIPTION = 1;

    /**
     * Read once when the adapter is built, so a later change to rewardPurse only reaches the count
     * through the three-item case in getItemCount.
     */
    private int FREEUSERTIPS = MainActivity.rewardPurse + 3;
    int display = 0;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    private MainActivity mMainActivity;

    public ListViewAdapter(Context context, ListViewData[] listViewData) {
        mListViewData = listViewData;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_TIP: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.daily_listview, parent, false);
                return new ListViewHolder(view);
            }

            case VIEW_TYPE_SUBSCRIPTION: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.subscribe_button, parent, false);
                return new SubscriptionViewHolder(view);
            }

        }

        // Reached for any other view type, such as the -1 that getItemViewType gives past the
        // array end.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The subscribe row carries no data to bind, but it still gets the animation below.
        if (holder instanceof  ListViewHolder) {
            ListViewData data = mListViewData[position];
            ((ListViewHolder) holder).bindListViewData(data);

        }
        setAnimation(holder.itemView, position);

    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Grows the row from zero to full size about its own centre.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(450);
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // With exactly three tips the allowance becomes rewardPurse + 2, so with rewardPurse 0
        // display is 3 and all three show as tips, with no subscribe row.
        if(mListViewData.length == 3) {
            FREEUSERTIPS = MainActivity.rewardPurse + (mListViewData.length -1);
        }
        // One extra row for the subscribe button. Example: 10 tips and rewardPurse 0 give
        // FREEUSERTIPS 3 and display 4, so positions 0 to 2 are tips and position 3 is the button.
        display = FREEUSERTIPS + 1;
        // When the allowance reaches the array size: if it exceeds it, every tip is shown; if it
        // equals it, about half plus one rows are shown, e.g. 5 tips with rewardPurse 2 give 5/2+1
        // = 3 rows.
        if(display > mListViewData.length) {
            if(FREEUSERTIPS > mListViewData.length)
                display = mListViewData.length;
            else
                display = (mListViewData.length / 2) + 1;
        }

        return display;

    }

    @Override
    public int getItemViewType(int position) {

        if (position < mListViewData.length) {
            // The last counted row becomes the subscribe button only when some tips are held back;
            // when display equals the array length the last row stays a tip.
            if(position == (display - 1) && display < mListViewData.length) {
                return VIEW_TYPE_SUBSCRIPTION;
            }
            return VIEW_TYPE_TIP;
        }
        return -1;
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        public TextView mCountry;
        public TextView mTeams;
        public TextView mScores;
        public TextView mPick;
        public TextView mOdds;
        public TextView mOutcome;

        public ListViewHolder(View itemView) {
            super(itemView);
            mCountry = itemView.findViewById(R.id.countyLeagueLabel);
            mTeams = itemView.findViewById(R.id.teamsValue);
            mScores = itemView.findViewById(R.id.scoreView);
            mPick = itemView.findViewById(R.id.pickValue);
            mOdds = itemView.findViewById(R.id.oddValue);
            mOutcome = itemView.findViewById(R.id.statusValue);
        }

        public void bindListViewData(ListViewData listViewData) {
            mCountry.setText(listViewData.getCountry() + " - " +listViewData.getTime());
            mTeams.setText(listViewData.getHome() + " - " + listViewData.getAway());
            mScores.setText(listViewData.getScores());
            mPick.setText(listViewData.getPick());
            // Odds appear with two decimals, e.g. 1.5 shows as 1.50.
            mOdds.setText(String.format("%.2f", listViewData.getOdds()));
            mOutcome.setText(listViewData.getOutcome());

            // A case-insensitive "won" colours both outcome and pick green; anything else,
            // including "?", uses the pick colour.
            mOutcome.setBackgroundColor(listViewData.getOutcome().equalsIgnoreCase("won")
                    ? ContextCompat.getColor(mContext, R.color.green): ContextCompat.getColor(mContext, R.color.pick));
            mPick.setBackgroundColor(listViewData.getOutcome().equalsIgnoreCase("won")
                    ? ContextCompat.getColor(mContext, R.color.green): ContextCompat.getColor(mContext, R.color.pick));
        }

    }

    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        public ImageButton mSubscription;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            mSubscription = itemView.findViewById(R.id.subscribeButton);
        }
    }
}
