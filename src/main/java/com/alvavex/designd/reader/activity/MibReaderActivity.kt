package com.alvavex.designd.reader.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.alvavex.designd.reader.fragment.MibContentFragment
import com.alvavex.designd.util.fragment.RetainFragment
import com.alvavex.svenbenny.applib.services.FavoritesService
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer

/**
 * Shows an unpacked MIB issue on its own screen in a [MibContentFragment], as
 * createOpenIssueIntent (MibUtil) names it with mib-path. It holds the audio playlist
 * player across configuration changes and keeps the reader's bookmarks in [FavoritesService].
 */
class MibReaderActivity : AppCompatActivity(), FavoriteCallbacks by FavoritesService.favoriteCallbacks {

    var audioPlaylistPlayer: PlaylistPlayer? = null

    private val favoritesConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val retain = RetainFragment.findOrCreateRetainFragment<PlaylistPlayer>(supportFragmentManager, PLAYLIST_PLAYER_TAG)
        if (retain.retainObject == null) {
            retain.retainObject = PlaylistPlayer(applicationContext, AudioManager.STREAM_MUSIC)
        }
        audioPlaylistPlayer = retain.retainObject
        bindService(Intent(this, FavoritesService::class.java), favoritesConnection, Context.BIND_AUTO_CREATE)

        val frame = FrameLayout(this)
        frame.id = CONTENT_FRAME_ID
        setContentView(frame)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(CONTENT_FRAME_ID, MibContentFragment.newInstance(intent.getStringExtra("mib-path")!!))
                .commit()
        }
    }

    override fun onDestroy() {
        unbindService(favoritesConnection)
        if (isFinishing) {
            audioPlaylistPlayer?.destroy()
        }
        super.onDestroy()
    }

    companion object {
        private const val CONTENT_FRAME_ID = 1
        private const val PLAYLIST_PLAYER_TAG = "PlaylistPlayer"
    }
}
