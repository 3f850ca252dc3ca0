/*
 * One callback receiving a View, an int position and an untyped Object that the receiver must
 * cast.
 */
package cneb.app.interfaces;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position, Object data);
}
