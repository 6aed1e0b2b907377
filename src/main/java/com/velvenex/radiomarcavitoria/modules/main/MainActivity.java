/*
 * Shows the main layout and drives one play/pause button through PlayerService. onCreate starts
 * the service and binds it, and the connection callback stores the service. The button acts only
 * once that field is set, and onDestroy unbinds.
 */
package com.velvenex.radiomarcavitoria.modules.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.velvenex.radiomarcavitoria.R;
import com.velvenex.radiomarcavitoria.modules.player.PlayerService;

/**
 * The main screen: the live stream's play/pause button and the WhatsApp screen. It starts
 * PlayerService and binds it for the button.
 */
public class MainActivity extends Activity {

    private PlayerService playerService;

    /**
     * playerService is null before the connection arrives and after the service goes away, and the
     * click handler ignores taps during those times.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((PlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = new Intent(this, PlayerService.class);
        // Starting the service as well as binding it keeps the service alive after this activity
        // unbinds in onDestroy.
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        findViewById(R.id.button_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerService == null) {
                    return;
                }
                if (playerService.isPlaying()) {
                    playerService.pause();
                } else {
                    playerService.play(MainActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
