/*
 * Matches a link's scheme, ignoring case, against AlvavexWebViewClient's prefixes and turns it
 * into one action. Each action is either an event on the default EventBus or a mail chooser. Event
 * data is the scheme-specific part after its first two characters. For popup and media links, that
 * data is split on "/" into an id and an optional action.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;

import de.greenrobot.event.EventBus;

/**
 * Routes the reader's own links, as AlvavexWebViewClient does for web pages: popup://, media://,
 * trigger://, jump:// and internal:// become events on the EventBus, mailto: opens the mail app.
 */
public class LinkUtil {

    /**
     * Returns false for a link of any other scheme, which is left to the caller.
     */
    public static boolean handle(Uri uri, Context context) {
        // Example: a scheme-specific part of "//gallery/open" becomes "gallery/open" after
        // substring(2), which splits into id "gallery" and action "open".
        String scheme = uri.getScheme();
        // A relative URI has no scheme, so it is handed back to the caller.
        if (scheme == null) {
            return false;
        }
        if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_POPUP)) {
            // A scheme-specific part shorter than two characters makes substring throw.
            String[] components = uri.getSchemeSpecificPart().substring(2).split("/");
            PopupEvent popupEvent = new PopupEvent();
            popupEvent.mPopup = components[0];
            if (components.length > 1) {
                // With no second component the action stays unset, so subscribers must accept a
                // null action.
                popupEvent.mAction = components[1];
            }
            EventBus.getDefault().post(popupEvent);
        } else if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_MEDIA)) {
            String[] components = uri.getSchemeSpecificPart().substring(2).split("/");
            MediaEvent mediaEvent = new MediaEvent();
            mediaEvent.mMediaId = components[0];
            if (components.length > 1) {
                mediaEvent.mAction = components[1];
            }
            EventBus.getDefault().post(mediaEvent);
        } else if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_TRIGGER)) {
            TriggerEvent triggerEvent = new TriggerEvent();
            // Trigger, jump and internal links keep the whole rest, slashes included, as one
            // value.
            triggerEvent.mTriggerId = uri.getSchemeSpecificPart().substring(2);
            EventBus.getDefault().post(triggerEvent);
        } else if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_JUMP)) {
            JumpEvent jumpEvent = new JumpEvent();
            jumpEvent.mPath = uri.getSchemeSpecificPart().substring(2);
            EventBus.getDefault().post(jumpEvent);
        } else if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_INTERNAL)) {
            InternalLinkEvent internalLinkEvent = new InternalLinkEvent();
            internalLinkEvent.mDestination = uri.getSchemeSpecificPart().substring(2);
            EventBus.getDefault().post(internalLinkEvent);
        } else if (scheme.equalsIgnoreCase(AlvavexWebViewClient.PREFIX_MAIL_TO)) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            Intent mailChooser = Intent.createChooser(sendIntent, "Send mail...");
            // NEW_TASK is needed because the context may be a non-Activity context, such as an
            // application context.
            mailChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mailChooser);
        } else {
            return false;
        }
        return true;
    }
}
