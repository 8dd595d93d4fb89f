/*
 * Binds channel rows for two screens selected by the mode string; each row shows a Picasso-loaded
 * logo while its name label stays hidden. In "main" mode a tap starts VideoViewActivity with the
 * channel URL and row index. In "video_view" mode a tap replaces the player fragment in
 * R.id.container and moves the highlight. The highlight is tracked in selectedPosition, which is
 * seeded once from either the starting row index or a matching channel id; selectionPending makes
 * that seeding happen only on the first matching bind. The list is the caller's own instance, so
 * the activity's changes show after notifyDataSetChanged.
 */
package ir.vallavio.android.momir.tv.ritv.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.vallavio.android.momir.tv.ritv.R;
import ir.vallavio.android.momir.tv.ritv.activates.VideoViewActivity;
import ir.vallavio.android.momir.tv.ritv.fragment.VideoPlayerFragment;
import ir.vallavio.android.momir.tv.ritv.models.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = ChannelAdapter.class.getSimpleName();
    /**
     * The constructor replaces this initial empty list with the caller's instance.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private String mode;
    /**
     * Row index that opened the screen. -1 matches no row.
     */
    private int initialPosition;
    /**
     * Channel id to highlight on first bind; "-1" disables the id match.
     */
    private String selectedId;
    /**
     * Row currently highlighted in "video_view" mode, or -1 before anything is chosen.
     */
    private int selectedPosition = -1;
    /**
     * Stays true until the initial highlight is applied, either by index or by id.
     */
    private boolean selectionPending = true;
    private FragmentTransaction fragmentTransaction;


    private Typeface regularTypeface;
    private Typeface boldTypeface;

    public ChannelAdapter(ArrayList<Channel> channels, Context context, String mode,
                          String initialPosition, String selectedId, FragmentTransaction fragmentTransaction) {
        this.channels = channels;
        this.context = context;
        this.mode = mode;
        this.selectedId = selectedId;
        this.fragmentTransaction = fragmentTransaction;

        // Throws NumberFormatException unless initialPosition is an integer string such as "3" or
        // "-1"; null fails as well.
        this.initialPosition  = Integer.parseInt(initialPosition);
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private View container;
        private ImageView image;
        private TextView title;

        ViewHolder(View view){
            super(view);
            container = view;
            image = view.findViewById(R.id.row_main_stagger_img);
            title = view.findViewById(R.id.row_main_stagger_txt);

        }

    }

    /**
     * A committed transaction cannot be committed again, so each tap opens a fresh one. The
     * context must be a FragmentActivity whose layout has an R.id.container view.
     */
    private void showPlayer(String url){
        fragmentTransaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, VideoPlayerFragment.newInstance(url)).commit();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // The inflater is created once, from the first parent's context, and that context replaces
        // the one passed to the constructor.
        if(inflater == null){
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        view = inflater.inflate(R.layout.row_main_stagger, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // Both typefaces are reloaded from assets each time a new view holder is created.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans Bold.ttf");

        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder)holder).title.setTypeface(regularTypeface);

        // The name is set on the label but the label is then hidden, so only the logo is visible.
        Picasso.with(context).load(channels.get(position).getImageUrl()).into(((ViewHolder)holder).image);
        ((ViewHolder)holder).title.setText(channels.get(position).getName());
        ((ViewHolder)holder).title.setVisibility(View.GONE);

        String title = channels.get(position).getName();

        // Two names from string resources are swapped for other display strings. The label remains
        // GONE in both cases.
        if (title.equalsIgnoreCase(context.getResources().getString(R.string.channel_panjom))){
            ((ViewHolder)holder).title.setText(R.string.channel_tehran);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.channel_aval))) {
            ((ViewHolder)holder).title.setText(R.string.channel_one);
        }

        if(mode.equalsIgnoreCase("main")){
            ((ViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =  new Intent(context, VideoViewActivity.class);
                    intent.putExtra("CHANNEL_URL", channels.get(position).getUrl());
                    // The row index is sent as a string because the next screen passes it back
                    // into this adapter, which parses it.
                    intent.putExtra("position", "" + position);
                    context.startActivity(intent);
                }
            });
        }else if (mode.equalsIgnoreCase("video_view")){
            ((ViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showPlayer(channels.get(position).getUrl());

                    if(selectedPosition != position) {
                        ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler_unselecte);
                        ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.black));
                    }else {
                        ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler);
                        ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.pink_500));
                    }
                    // Storing the tapped row and rebinding all rows moves the highlight, because
                    // every row restyles from selectedPosition in the block below.
                    selectedPosition = position;
                    ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler);
                    ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.pink_500));
                    notifyDataSetChanged();
                }
            });

            // Default styling comes from selectedPosition; the two checks below may override it on
            // the first matching bind.
            if(selectedPosition == position) {
                ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler);
                ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.pink_500));
            }else{
                ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler_unselecte);
                ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            // highlight the channel that opened this screen, only once
            if(position == initialPosition && selectionPending){
                ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler);
                ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.pink_500));
                // Storing the row keeps it highlighted on later rebinds. Clearing selectionPending
                // stops both this check and the id match below from firing again. For example,
                // when opened from row 4, the first bind of position 4 marks it, and later binds
                // use the selectedPosition check above.
                selectedPosition = initialPosition;
                selectionPending = false;

            }

            // The id match covers launches that carry a CHANNEL_ID with initialPosition -1, such
            // as pushes. It highlights the first bound row whose id equals selectedId, ignoring
            // case, unless the index check above has already fired.
            if(!selectedId.equalsIgnoreCase("-1")){
                if(mode.equalsIgnoreCase("main")){

                }else if(mode.equalsIgnoreCase("video_view")){
                    if(selectionPending && channels.get(position).getId().equalsIgnoreCase(selectedId)){
                        ((ViewHolder) holder).container.setBackgroundResource(R.drawable.border_row_horizontal_recycler);
                        ((ViewHolder) holder).title.setTextColor(ContextCompat.getColor(context, R.color.pink_500));
                        selectedPosition = position;
                        selectionPending = false;
                    }

                }
            }



        }


    }


}
