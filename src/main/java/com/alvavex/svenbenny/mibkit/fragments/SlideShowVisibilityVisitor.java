package com.alvavex.svenbenny.mibkit.fragments;

import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Vertical;

/**
 * Visitor to search for the slide show block of the event; sets found[0] when it is visited.
 */
public final class SlideShowVisibilityVisitor implements Vertical.BlockVisitor
{
    /**
     * The block is matched by identity, not equals, so only the exact instance from the event
     * counts.
     */
    private final SlideShowVisibilityEvent event;
    /**
     * A one-element array the caller reads after the visit; it is only ever set to true, never
     * reset.
     */
    private final boolean[] found;

    @Override
    public void visit(final AbstractBlockItem block)
    {
        if (block == event.getSlideShowBlock())
        {
            found[0] = true;
        }
    }

    /**
     * found must have at least one element, or the first match throws
     * ArrayIndexOutOfBoundsException.
     */
    public SlideShowVisibilityVisitor(final SlideShowVisibilityEvent event, final boolean[] found)
    {
        this.event = event;
        this.found = found;
    }
}
