/*
 * Shows a game the user has won as a RecyclerView list of sections, in the order given by the
 * GameDetail array. Each mode's getType picks a header, contact or map holder, and each bound row
 * is forced to span the full staggered grid. Every holder reads the one adapter-wide Game through
 * update, on bind and again on attach. The map holder fetches its GoogleMap asynchronously and
 * draws a marker for each game location. The contact holder launches the dialer, an email composer
 * or WhatsApp with the game's contact details.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppShare;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.Location;
import com.ixbevio.models.enums.GameDetail;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.games.JackpotGameFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class GameWinnedAdapter
   extends BaseRecyclerAdapter<GameDetail, RecyclerView.ViewHolder>
{
   /**
    * The won game shown by every section; it never changes, so holders may read it at any time.
    */
   private final Game game;

   public GameWinnedAdapter(@NonNull Context context, @NonNull Game game, @NonNull GameDetail[] modes)
   {
      super(context, modes);

      this.game = game;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      if (viewType == GameDetail.HEADER.getType())
      {
         return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_game_item_header, parent, false));
      }
      else if (viewType == GameDetail.CONTACT.getType())
      {
         return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_game_item_contact, parent, false));
      }
      else if (viewType == GameDetail.MAP.getType())
      {
         return new MapViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_game_item_map, parent, false));
      }
      // Any mode other than HEADER, CONTACT or MAP ends here.
      return null;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
   {
      updateSpan(holder);

      if (holder instanceof BaseViewHolder)
      {
         ((BaseViewHolder) holder).update(game);
      }
   }

   /**
    * Reattaching calls update again, which for the map holder repeats its onCreate and getMapAsync
    * calls each time the row scrolls back into view.
    */
   @Override
   public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
   {
      super.onViewAttachedToWindow(holder);

      if (holder instanceof BaseViewHolder)
      {
         ((BaseViewHolder) holder).update(game);
      }
   }

   private void updateSpan(RecyclerView.ViewHolder holder)
   {
      try
      {
         View view = holder.itemView;

         if (view != null)
         {
            // Fix Layout (other layout params end up in the catch)
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            // Full span puts each section on its own line across all grid columns. Non-staggered
            // or null layout params fail at the cast or the call and are logged by the catch.
            layoutParams.setFullSpan(true);
         }
      }
      catch (Exception e)
      {
         AppLog.w(Log.getStackTraceString(e));
      }
   }

   @Override
   public int getItemViewType(int position)
   {
      // The mode at this position gives the type that onCreateViewHolder switches on.
      return getItem(position).getType();
   }

   /**
    * BaseViewHolder: Base for all view holders
    */
   public class BaseViewHolder
      extends RecyclerView.ViewHolder
   {
      BaseViewHolder(View itemView)
      {
         super(itemView);
      }

      /**
       * Does nothing by default, so the adapter can call update on any holder without checking its
       * kind.
       */
      public void update(Game game)
      {
      }
   }

   /**
    * HeaderViewHolder: Header data
    */
   public class HeaderViewHolder
      extends BaseViewHolder
   {
      private final TextView txtTitle;
      private final LottieImageView imgHeader;

      HeaderViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.imgHeader = itemView.findViewById(R.id.img_header);
         this.txtTitle = itemView.findViewById(R.id.txt_title);

         // Setup
         setup();
      }

      private void setup()
      {
         AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
      }

      /**
       * The game title is inserted into the game_winned string resource and rendered as HTML,
       * unlike the plain title used elsewhere.
       */
      @Override
      public void update(Game game)
      {
         // Image
         imgHeader.download(game.getImage());

         // Title
         txtTitle.setText(ResourcesUtils.getStringHtml(context, R.string.game_winned, game.getTitle()));
      }
   }

   /**
    * MapViewHolder: All data views contains a map
    */
   public class MapViewHolder
      extends BaseViewHolder
      implements OnMapReadyCallback
   {
      /**
       * The fixed zoom used when centring on the first location; higher values show a smaller
       * area.
       */
      private static final float MAP_ZOOM_LEVEL = 13.f;

      private final TextView txtTitle;
      private final MapView viewMap;
      /**
       * Stays null until onMapReady delivers the map. fillMap and clear check it, so calls made
       * before then do nothing.
       */
      private GoogleMap map;

      MapViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.txtTitle = itemView.findViewById(R.id.txt_title);
         this.viewMap = itemView.findViewById(R.id.map);

         // Appearence
         AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
      }

      @Override
      public void onMapReady(GoogleMap googleMap)
      {
         // Map Setup
         MapsInitializer.initialize(context);
         // The map is stored for later rebinds. Every control and gesture is then turned off, so
         // the embedded map cannot be zoomed, panned, tilted or rotated inside the list.
         this.map = googleMap;
         UiSettings settings = this.map.getUiSettings();
         settings.setZoomControlsEnabled(false);
         settings.setMyLocationButtonEnabled(false);
         settings.setScrollGesturesEnabled(false);
         settings.setZoomGesturesEnabled(false);
         settings.setTiltGesturesEnabled(false);
         settings.setRotateGesturesEnabled(false);

         // Draws here because on the first bind the fillMap call in update ran before the map
         // existed and returned early.
         fillMap();
      }

      /**
       * Clears the map before adding markers, so repeated binds do not pile up markers from
       * earlier calls.
       */
      private void fillMap()
      {
         if (this.map == null)
         {
            return;
         }

         // Location
         Location[] locations = game.getLocations();

         // Clear all
         clear();

         // clear set the map type to NONE, so it is set back to NORMAL before drawing.
         this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
         // Passing false makes addMarkers centre the camera on the first location.
         addMarkers(locations, false);
      }

      private void addMarkers(Location[] locations, boolean showInfo)
      {
         // Each location becomes one marker. The camera step below reads locations[0], so the
         // array must hold at least one entry.
         for (Location location : locations)
         {
            MarkerOptions markerOption = new MarkerOptions();
            String title = location.getBestTitle();
            String image = location.getImage();

            // Add Position
            markerOption.position(location.getLatLng());

            // The title is optional; without one the marker has no title.
            if (title != null)
            {
               markerOption.title(title);
            }

            // Marker
            final Marker marker = this.map.addMarker(markerOption);

            // The icon loads asynchronously. The marker shows the default pin until the bitmap
            // arrives, and a download that yields a null bitmap leaves the default in place.
            if (image != null)
            {
               // Use the downloaded image as marker icon
               ImageUtils.download(context, image, (Throwable error, Bitmap bitmap) ->
               {
                  if (bitmap != null)
                  {
                     marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                  }
               });
            }
         }

         // Camera postion
         if (!showInfo)
         {
            // The camera centres on the first location only, at zoom 13. Markers far from that
            // point may therefore be out of view.
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(locations[0].getLatLng(), MAP_ZOOM_LEVEL));
         }
      }

      /**
       * On every update the MapView is created with no saved state and asked for its map. fillMap
       * then draws at once if an earlier bind already stored a map; otherwise onMapReady draws
       * later.
       */
      public void update(Game game)
      {
         // Map fill
         if (viewMap != null)
         {
            viewMap.onCreate(null);
            viewMap.getMapAsync(this);
         }
         fillMap();
      }

      /**
       * Removes all markers and hides the base tiles. It does nothing before the map is ready.
       */
      public void clear()
      {
         if (this.map == null)
         {
            return;
         }

         this.map.clear();
         this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
      }
   }

   /**
    * ContactViewHolder: Contact actions (call, e-mail, WhatsApp)
    */
   public class ContactViewHolder
      extends BaseViewHolder
   {
      private final TextView txtTitle;
      private final TextView txtDescription;
      private final ImageView btnCall;
      private final ImageView btnEmail;
      private final ImageView btnWhatsapp;

      /**
       * The listeners read the game's contact fields only when tapped, not at construction.
       */
      ContactViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.txtTitle = itemView.findViewById(R.id.txt_title);
         this.txtDescription = itemView.findViewById(R.id.txt_description);
         this.btnCall = itemView.findViewById(R.id.btn_call);
         this.btnEmail = itemView.findViewById(R.id.btn_email);
         this.btnWhatsapp = itemView.findViewById(R.id.btn_whatsapp);

         // Appearence
         AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
         AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);

         // Events
         btnCall.setOnClickListener(new ImageView.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // ACTION_DIAL opens the dialer with the number filled in but does not place the
               // call.
               context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + game.getContactPhone())));
            }
         });
         btnEmail.setOnClickListener(new ImageView.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // Builds a mailto URI with a fixed subject and the game's contact message as the
               // body. Both are URI-encoded so spaces and symbols survive inside the query string.
               context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + game.getContactEmail() + "?subject=" + Uri.encode("Reclamar código del relago") + "&body=" + Uri.encode(game.getContactMessage()))));
            }
         });
         btnWhatsapp.setOnClickListener(new ImageView.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // Every plus sign is removed from the number, so "+12345" becomes "12345", and the
               // message is URI-encoded. The context must be a MainActivity or the cast throws.
               AppShare.whatsapp((MainActivity) context, game.getContactWhatsapp().replaceAll("\\+", ""), Uri.encode(game.getContactMessage()));
            }
         });
      }
   }

   /**
    * ActionViewHolder: All actions view
    */
   public class ActionViewHolder
      extends BaseViewHolder
      implements Button.OnClickListener
   {
      private final TextView txtMessage;
      private final Button btnGame;

      /**
       * The price message is built once here, because the adapter's game does not change between
       * binds.
       */
      ActionViewHolder(View itemView)
      {
         super(itemView);

         // Controls Instance
         this.txtMessage = itemView.findViewById(R.id.txt_message);
         this.btnGame = itemView.findViewById(R.id.btn_game);

         // Appearence
         AppAppearence.apply(context, txtMessage, ResourcesUtils.getStringHtml(context, R.string.game_jackpot_description, NumberUtils.formatBalance(game.getPrice())), AppAppearence.FONT_NORMAL);
         AppAppearence.apply(context, btnGame, AppAppearence.FONT_NORMAL);

         // Events
         btnGame.setOnClickListener(this);
      }

      @Override
      public void onClick(View v)
      {
         // The tap requires a MainActivity host; any other context throws ClassCastException.
         MainActivity activity = (MainActivity) context;

         // The button is disabled only for the duration of startFragment and is enabled again
         // right after it returns.
         ViewUtils.disabled(btnGame);
         activity.startFragment(JackpotGameFragment.newInstance(game), true, AppConstants.Transition.FADE);
         ViewUtils.enabled(btnGame);
      }
   }
}
