/*
 * Lists ordered products (ProductCmd) in a RecyclerView with a name filter. Two list references
 * are kept: commandeList is the full source, and commandeListFiltered is what binding, item counts
 * and taps read. Both start as the same list object, and the filter's published results replace
 * only the filtered reference. Thumbnails come from the server when the network is available and
 * from the app's files directory otherwise.
 */
package com.app.aplustore.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.aplustore.R;
import com.app.aplustore.models.ProductCmd;
import com.app.aplustore.utilities.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds ordered products into item_commande rows and reports taps through CommandeAdapterListener.
 */
public class RecyclerAdapterCommande extends RecyclerView.Adapter<RecyclerAdapterCommande.MyViewHolder> implements Filterable {
    private List<ProductCmd> commandeList;
    /**
     * Same object as commandeList until a filter result is first published, so changes to the
     * source list show directly until then.
     */
    private List<ProductCmd> commandeListFiltered;
    private CommandeAdapterListener listener;
    private Activity activity;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView commande_name;
        public  ImageView commande_image;
        public TextView commande_state;

        public MyViewHolder(View view) {
            super(view);
            commande_name = view.findViewById(R.id.commande_name);
            commande_image = view.findViewById(R.id.commande_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send selected commande in callback
                    listener.onCommandeSelected(commandeListFiltered.get(getAdapterPosition()));
                }
            });
        }


    }


    /**
     * context drives Picasso and the files directory; activity is only used for the network check.
     */
    public RecyclerAdapterCommande(Context context, List<ProductCmd> commandeList, CommandeAdapterListener listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.commandeList = commandeList;
        this.commandeListFiltered = commandeList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_commande, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ProductCmd commande = commandeListFiltered.get(position);
        holder.commande_name.setText(commande.getProduct_name());

        // Rounded 6dp corners, not oval, built on every bind. The image is resized to 250x250 and
        // center-cropped whether it comes from the server's mini folder or from the "mini" folder
        // under getFilesDir with the same file name.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(6)
                .oval(false)
                .build();

        // online: remote thumbnail, offline: locally cached copy
        if(Utils.isNetworkAvailable(activity)) Picasso.with(context).load("https://shopline.example/upload/product/mini/"+commande.getProduct_image())
                .placeholder(R.drawable.ic_loading)
                .resize(250,250)
                .centerCrop()
                .transform(transformation)
                .into(holder.commande_image);
        else Picasso.with(context).load(new File(context.getFilesDir() + "/mini/" + commande.getProduct_image()))
                .placeholder(R.drawable.ic_loading)
                .resize(250,250)
                .centerCrop()
                .transform(transformation)
                .into(holder.commande_image);
    }

    @Override
    public int getItemCount() {
        return commandeListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list by reference, not as a copy.
                String charString = charSequence.toString();
                List<ProductCmd> filtered;
                if (charString.isEmpty()) {
                    filtered = commandeList;
                } else {
                    List<ProductCmd> filteredList = new ArrayList<>();
                    for (ProductCmd row : commandeList) {
                        // Case-insensitive substring match in the default locale, e.g. "sac"
                        // matches "Petit Sac rouge".
                        if (row.getProduct_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                // Runs on a worker thread: the shown list is swapped only in publishResults.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires commandeList itself to be an ArrayList, because the
                // empty-query branch returns it unchanged; otherwise this throws
                // ClassCastException.
                commandeListFiltered = (ArrayList<ProductCmd>) filterResults.values;
                // The whole list is redrawn because the filtered contents can change arbitrarily.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the hosting screen; it is called from row clicks on the UI thread with the
     * product shown in that row.
     */
    public interface CommandeAdapterListener {
        void onCommandeSelected(ProductCmd commande);
    }
}
