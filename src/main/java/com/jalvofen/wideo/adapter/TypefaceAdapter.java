/*
 * Lists font choices by name and shows each name in its own font. At bind time every name is
 * looked up twice, as a font resource and as a string resource with the same name; the font styles
 * the row text and the string is its label. Tapping a row passes both resource ids to the
 * listener, which has to be set through setOnClickListener before any row is tapped.
 */
package com.jalvofen.wideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvofen.wideo.R;

public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {

    String[] typefaceList;
    Context mContext;
    public OnClickListener onClickListener = null;

    public interface OnClickListener{
        void onItemClick(View itemView, int fontResource, int stringResource);
    }

    public TypefaceAdapter(Context context, String[] typefaces) {
        typefaceList = typefaces;
        mContext = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypefaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.typeface_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TypefaceViewHolder holder, int position) {

        String typeFaceName = typefaceList[position];
        // getIdentifier gives 0 when there is no resource by that name. For example, "roboto"
        // needs both a font named roboto and a string named roboto; getString(0) throws
        // Resources.NotFoundException.
        int fontResource = mContext.getResources().getIdentifier(typeFaceName, "font", mContext.getPackageName());
        holder.textTypeface.setTypeface(ResourcesCompat.getFont(mContext, fontResource));
        int stringResource = mContext.getResources().getIdentifier(typeFaceName, "string", mContext.getPackageName());
        holder.textTypeface.setText(mContext.getResources().getString(stringResource));

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids resolved for this row are captured here, so the listener doesn't have to
                // look up the name again.
                onClickListener.onItemClick(view, fontResource, stringResource);
            }
        });

    }

    @Override
    public int getItemCount() {
        return typefaceList.length;
    }

    public class TypefaceViewHolder extends RecyclerView.ViewHolder{

        public View parent;
        public TextView textTypeface;

        public TypefaceViewHolder(@NonNull View view) {
            super(view);
            parent = view;
            textTypeface = view.findViewById(R.id.textTypeface);

        }
    }
}
