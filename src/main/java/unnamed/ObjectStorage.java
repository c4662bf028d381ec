/*
 * Keeps one table of loaded objects, keyed by integer id and shared through the static objects
 * map. putObject stores an object and releases any Disposable it displaces, and removeObject and
 * clear release Disposables as they drop them. The typed getters return null when the stored
 * object has another type. getDrawable falls back to loading one of a few bundled PNG resources by
 * a fixed id when the table holds no Widget for that id.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ObjectStorage {
    /**
     * Parallel to imageNames: the id at index i selects the resource name at index i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] imageIds = {-32003, -32002, -32012, -32020, -32021};
    public static final String[] imageNames = {"main_menu.png", "main_left.png", "main_right.png", "logo1.png", "logo2.png"};
    public static Hashtable objects = new Hashtable(1024);

    public ObjectStorage() {
    }

  public static void clear() {
        // Every Disposable is released before the table is emptied, so no resource outlives its
        // entry.
        Enumeration e = objects.elements();
        while (e.hasMoreElements()) {
            Object item = e.nextElement();
            if (item instanceof Disposable) {
                ((Disposable) item).release();
            }
        }
        objects.clear();
    }

    /** 加载图片 */
    public static Widget loadImage(int id) {
        // Linear scan for the matching id, and an unmatched id ends in null. Each call creates a
        // fresh ImageShape and does not store it in the table.
        for (int i = 0; i < imageIds.length; i++) {
            ImageShape imageObject;
            if (imageIds[i] != id)
                continue;
            try {
                imageObject = new ImageShape();
                // The resource path gets a leading slash, so index 0 gives "/main_menu.png".
                Image img=Image.createImage(new StringBuffer().append('/').append(imageNames[i]).toString());
                imageObject.setImage(img);
                return imageObject;
            } catch (IOException e) {
                // On a read failure the error is logged and the loop goes on, so the method
                // returns null.
                e.printStackTrace();
                Log.logError(new StringBuffer().append("ObjectStorage:loadImage:").append(e.toString()).toString());
            }
        }
        return null;
    }

    /** set an object into the pool*/
  public static void putObject(int objid,Object item)
  {
        // Hashtable.put returns the value previously stored under this id, which is released below
        // once the new item is in place. A null item throws, since Hashtable rejects null values.
        Object old = objects.put(new Integer(objid), item);
        if (item instanceof Animation) {
            Log.log(new StringBuffer().append("animate=").append(Log.describe(((Animation)item).data)).toString());
        }
        else if (item instanceof TiledImage) {
            Log.log(new StringBuffer().append("tileimage=").append(Log.describe(((TiledImage)item).tileIds)).toString());
        }
        else if (item instanceof ElementHolder) {
            Log.log(new StringBuffer().append("actionDesc=").append(Log.describe(((ElementHolder)item).handleIds)).toString());
        }
        // The old object is released only after the put, so the id stays mapped throughout.
        if (old instanceof Disposable) {
            Log.log(new StringBuffer().append("ObjectStorage.putObject: object (id=").append(objid).append(" class=").append(old.
                getClass().getName()).append(") has been replaced").toString());
            ((Disposable)old).release();
        }
    }

    /** get an object in the pool*/
    public static Object getObject(int objid) {
        // Id 0 never reaches the table and always yields null.
        if (objid== 0)
            return null;
        return objects.get(new Integer(objid));
    }

    public static Animation getAnimation(int id) {
        Object obj = getObject(id);
        if (obj instanceof Animation)
            return (Animation) obj;
        return null;
    }

    /** convinient function to get an action desc.*/
    public static ElementHolder getActionDesc(int objid) {
        Object obj = getObject(objid);
        if (obj instanceof ElementHolder)
            return (ElementHolder) obj;
        return null;
    }

    public static Widget getDrawable(int id) {
        if (id==0)
            return null;
        Object obj=getObject(id);
        // When the id holds no Widget, including when it holds an object of another type, one of
        // the bundled images is loaded instead; ids not in imageIds yield null.
        if (obj instanceof Widget) {
            return (Widget) obj;
        }
        return loadImage(id);
    }

    public static void removeObject(int id) {
        // The log names the removed object's class, or says nothing was there, before any
        // Disposable is released.
        Object obj = objects.remove(new Integer(id));
        Log.log("removeObject is "+(obj==null?"nothing ":obj.getClass().getName())+" id="+id);
        if (obj instanceof Disposable)
            ((Disposable) obj).release();
    }

}
