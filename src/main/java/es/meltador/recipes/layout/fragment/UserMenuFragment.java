/*
 * Shows the user menu as a list under a header image, where each row carries a code that
 * processItemClick dispatches on. setMenuLevel picks the rows from whether MbbProperties holds a
 * session user, and rebuilds the adapter on view creation and again on every resume. A login or
 * logout made in another activity therefore shows when the user comes back. Logout here clears the
 * session fields and the saved credentials, then rebuilds at once. The "thanks" row toggles a
 * greeting sound kept in the player field.
 */
package es.meltador.recipes.layout.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import es.meltador.recipes.MbbProperties;
import es.meltador.recipes.R;
import es.meltador.recipes.layout.activity.LoginActivity;
import es.meltador.recipes.layout.activity.ProfileActivity;
import es.meltador.recipes.layout.activity.RegisterActivity;
import es.meltador.recipes.layout.item.UserAdapter;
import es.meltador.recipes.layout.item.UserListItem;

import java.io.IOException;
import java.util.ArrayList;

public class UserMenuFragment extends Fragment {

    private ListView listView;
    private View view;
    /**
     * Non-null only while a greeting is loaded; cleared by a second tap or when playback
     * completes.
     */
    private MediaPlayer player;
    private ImageView pictureImage;

    @Override
    public View  onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    )
    {
        view = inflater.inflate(R.layout.fragment_user_menu,container,false);

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The code is one of those set in generateData.
                UserListItem o = (UserListItem)parent.getAdapter().getItem(position);
                processItemClick(o.getCode());
            }
        });

        pictureImage = new ImageView(getActivity().getBaseContext());
        pictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
        pictureImage.setAdjustViewBounds(true);
        pictureImage.setImageResource(R.drawable.menu_default);
        listView.addHeaderView(pictureImage, null, false);

        // Must come after view is inflated, since generateData reads its Context.
        setMenuLevel();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs just after onCreateView on first display; the adapter is simply rebuilt.
        setMenuLevel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setMenuLevel() {
        // Call this method again in case the user has login/logout
        int menuLevel = MbbProperties.getInstance().user != null ? 1 : 0;
        UserAdapter adapter = new UserAdapter(
            getActivity().getApplicationContext(),
            generateData(menuLevel)
        );
        listView.setAdapter(adapter);
    }

    private void processItemClick(String code) {
        // A code matching no case does nothing.
        switch(code) {
            case "goto_website":
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW lets the system choose an app for the website address in the string
                // resource.
                intent.setData(Uri.parse(view.getContext().getString(R.string.http_mbb_website)));
                startActivity(intent);
                break;
            case "share_app":
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,view.getContext().getString(R.string.share_app_text));
                // The text/plain type is what lets sharing apps offer themselves for this text.
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
            case "login":
                Intent loginIntent = new Intent().setClass(view.getContext(),LoginActivity.class);
                startActivity(loginIntent);
                break;
            case "signin":
                Intent signinIntent = new Intent().setClass(view.getContext(),RegisterActivity.class);
                startActivity(signinIntent);
                break;
            case "profile":
                Intent profileIntent = new Intent().setClass(view.getContext(),ProfileActivity.class);
                startActivity(profileIntent);
                break;
            case "logout":
                // Erase session values
                MbbProperties.getInstance().user = null;
                MbbProperties.getInstance().token = null;
                // Delete local credentials
                SharedPreferences sp = getActivity().getSharedPreferences("LocalPrefsFile",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("Email");
                editor.remove("Password");
                editor.remove("UserJson");
                // apply writes the removals in the background; the menu rebuild below does not
                // wait for it.
                editor.apply();
                // Rebuilds with level 0, since the user is now null.
                this.setMenuLevel();
                break;
            case "thanks":
                // Acts as a toggle: a tap while the player exists pauses and releases it, and
                // the next tap starts a new player.
                if(player == null) {
                    try {
                        AssetFileDescriptor afd = getContext().getAssets().openFd("audio/saludo.mp3");
                        player = new MediaPlayer();
                        // An asset descriptor points into the app package, so the offset and
                        // length pick out just this file's bytes.
                        player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                        afd.close();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releasing and clearing the player on completion lets the next
                                // tap play the greeting again.
                                mp.release();
                                player = null;
                            }
                        });
                        // prepare runs synchronously, which suits a local asset.
                        player.prepare();
                        player.start();
                    } catch (IOException e) {
                        Log.e("PLAYER",e.toString());
                    }
                } else {
                    // Pausing first stops the sound before the player is released.
                    if(player.isPlaying()) {
                        player.pause();
                    }
                    player.release();
                    player = null;
                }
                break;
        }
    }

    /**
     * Level 0 gives four rows: signin, login, website and share. Any other level gives five:
     * profile, website, share, thanks and logout.
     */
    private ArrayList<UserListItem> generateData(int menuLevel) {
        ArrayList<UserListItem> data = new ArrayList<UserListItem>();
        if(menuLevel == 0) {
            data.add(new UserListItem(R.drawable.ic_person_add_orange_24dp,this.view.getContext().getString(R.string.menuoption_user_signin),"signin"));
            data.add(new UserListItem(R.drawable.ic_person_orange_24dp,this.view.getContext().getString(R.string.menuoption_user_login),"login"));
        } else {
            data.add(new UserListItem(R.drawable.ic_person_orange_24dp,this.view.getContext().getString(R.string.menuoption_user_profile),"profile"));
        }
        data.add(new UserListItem(R.drawable.ic_public_orange_24dp,this.view.getContext().getString(R.string.menuoption_user_goto_website),"goto_website"));
        data.add(new UserListItem(R.drawable.ic_share_orange_24dp,this.view.getContext().getString(R.string.menuoption_user_share_app),"share_app"));
        if(menuLevel != 0) {
            data.add(new UserListItem(R.drawable.ic_play_arrow_orange_24dp, getString(R.string.menuoption_user_thanks), "thanks"));
            data.add(new UserListItem(R.drawable.ic_power_settings_new_orange_24dp, this.view.getContext().getString(R.string.menuoption_user_logout), "logout"));
        }
        return data;
    }
}
