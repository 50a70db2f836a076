/*
 * Builds the player view and keeps its metadata text in a static field, so that clearMetadata can
 * empty it from outside. The play control reads AppService's status at each click: while playing,
 * it passes a stop intent straight to a new NotificationPlayerReceiver, the same path the
 * notification's Stop takes, and otherwise it starts the stream, shows the main screen's
 * now-playing view and sets the text.
 */
package usa.radio.sqwadliferadio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import usa.radio.sqwadliferadio.AppService;
import usa.radio.sqwadliferadio.NotificationPlayerReceiver;
import usa.radio.sqwadliferadio.R;
import usa.radio.sqwadliferadio.SideMenuActivity;

/**
 * The player: its control starts the stream and, pressed again, stops it as the notification's stop
 * action does.
 */
public class PlayerNowFragment extends Fragment {
    /** Static so the notification's receiver can clear it. */
    static TextView metadata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_now, container, false);
        metadata = (TextView) view.findViewById(R.id.metadata);
        // When the view is created again while the stream plays, the text is restored.
        if (Boolean.TRUE.equals(AppService.getPlayerStatus())) {
            metadata.setText(R.string.now_playing);
        }
        view.findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Boolean.TRUE.equals(AppService.getPlayerStatus())) {
                    // closeApp false asks the receiver to stop the playing, not to close the
                    // screen.
                    new NotificationPlayerReceiver().onReceive(getActivity(), AppService.playerAction(getActivity(), false));
                } else {
                    AppService.startStreaming(getActivity());
                    SideMenuActivity.showNowPlaying(true);
                    metadata.setText(R.string.now_playing);
                }
            }
        });
        return view;
    }

    public static void clearMetadata() {
        // Null until a view has been created.
        if (metadata != null) {
            metadata.setText("");
        }
    }
}
