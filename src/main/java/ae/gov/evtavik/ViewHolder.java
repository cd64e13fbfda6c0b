/*
 * Holds a grid cell's ImageView while ImageAdapter.getView sets its image.
 */
package ae.gov.evtavik;

import android.widget.ImageView;

 class ViewHolder
 {
 public ImageView imageView;
 }
