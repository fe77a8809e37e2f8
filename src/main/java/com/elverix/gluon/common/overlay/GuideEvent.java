/*
 * Named guide event handed to the current guide step. Its type and timestamp start at 0 and are
 * public, so callers may set them.
 */
package com.elverix.gluon.common.overlay;

public final class GuideEvent
{
    public int type = 0;
    public String name;
    public long timestamp = 0;

    private GuideEvent(String name)
    {
        this.name = name;
    }

    public static GuideEvent create(String name)
    {
        return new GuideEvent(name);
    }
}
