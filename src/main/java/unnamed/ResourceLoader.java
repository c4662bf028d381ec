/*
 * Loads packed resource tables from the application jar and turns them into objects through
 * VMTask. dataTables is read once, without parsing, when the class loads. Table 1 is a scene
 * template that loadRoomScene patches in place and then parses, and table 0 is parsed into the
 * game state.
 */
package unnamed;

import java.io.InputStream;

public class ResourceLoader {

    public static byte[][] dataTables = readResources("/data.b", false);

    // Patches the scene template with the drawable's size and id before parsing it.
    public static NavigationPage loadRoomScene(int id) {
        int[] v = new int[4];
        // Only the width (v[2]) and height (v[3]) of the bounds are used.
        ObjectStorage.getDrawable(id).getBounds(0, 0, v);
        int width = v[2];
        // Each value is stored big-endian in two bytes, so only its low 16 bits survive: width 300
        // becomes 0x01, 0x2C. The table is shared, so each call overwrites the previous patch.
        dataTables[1][13] = (byte) ((width & 0xff00) >> 8);
        dataTables[1][14] = (byte) (width & 0xff);
        int height = v[3];
        dataTables[1][17] = (byte) ((height & 0xff00) >> 8);
        dataTables[1][18] = (byte) (height & 0xff);
        dataTables[1][25] = (byte) ((id & 0xff00) >> 8);
        dataTables[1][26] = (byte) (id & 0xff);
        return (NavigationPage) VMTask.getInstance().parseBytes(dataTables[1]);
    }

    public static BattleWaitScreen getGameState() {
        Object result = VMTask.getInstance().parseBytes(dataTables[0]);
        if (result instanceof BattleWaitScreen) {
            return (BattleWaitScreen) result;
        } else {
            return null;
        }
    }

    public static void loadResourceSet(int setId) {
        String path = null;
        // Set ids other than 0 to 2 load nothing.
        switch (setId) {
            case 0:
                path = "/main.eb";
                break;
            case 1:
                path = "/fh.eb";
                break;
            case 2:
                path = "/fa.eb";
                break;
        }
        if (path != null) {
            readResources(path, true);
        }
    }

    public static byte[][] readResources(String name, boolean parse) {
        InputStream is = ResourceLoader.class.getResourceAsStream(name);
        try {
            VMTask parser = null;
            if (parse) {
                parser = VMTask.getInstance();
            }
            return NetworkClient.readResponse(is, -1, null, parser);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Log.logError("ResourceLoader:" + e.toString());
            }
        }
    }
}
