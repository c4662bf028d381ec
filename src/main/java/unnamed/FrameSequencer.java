/*
 * Steps through a sequence of Animation parts whose short-valued frame records give each frame a
 * value, a duration and widgets to paint. start loads the parts and must run before advance, draw
 * or the collision checks, since they all read currentPart. advance moves time forward,
 * interpolates the frame value over the frame's duration and moves on to the next frame, part or
 * loop; getDelta then reports how much the interpolated value changed in that call. position
 * indexes the current record in currentPart.data, and segmentStart is the start of the block
 * chosen by direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameSequencer implements Closeable {

    private int direction;
    private int segmentStart;
    private int position;
    public Animation[] frames;
    public int duration;
    private int elapsed;
    private int scale;
    private int speed;
    private int drawnSoFar;
    private int drawDelta;
    private Animation currentPart;
    private int partIndex;
    private int totalParts;
    private int loopCount;
    private int cachedTotal;
    private int cachedPosition;

    public FrameSequencer() {
        elapsed = 0;
        drawnSoFar = 0;
        drawDelta = 0;
        cachedTotal = 0;
        cachedPosition = -1;
    }

    public int computeOffset(Animation part) {
        int offset;
        // Starts at 4 plus direction blocks of part.frameSize and steps back one block while past
        // the end of currentPart.data, stopping at 4. With frameSize 10, direction 3 and 30
        // entries, 34 falls to 24. Bounds come from currentPart, so callers set it to part first.
        for (offset = 4 + direction * part.frameSize; offset >= currentPart.data.length && offset > 4; offset -= currentPart.frameSize) {
            ;
        }
        return offset;
    }

    private void setPart(Animation part) {
        segmentStart = computeOffset(part);
        position = segmentStart;
        duration = part.entryCount;
        // A new part may start at the position the cached length was read at.
        cachedPosition = -1;
    }

    public void setDirection(int dir) {
        if (currentPart == null) {
            return;
        }
        if (dir < 0 || dir > 3) {
            throw new ArithmeticException("direction is not right");
        }
        // Keeps the position relative to its block while the block changes, so the same frame
        // continues in the new direction.
        position -= segmentStart;
        direction = dir;
        segmentStart = computeOffset(currentPart);
        position += segmentStart;
    }

    private boolean advancePosition() {
        int next = position + currentPart.stride;
        // stride is the length of one frame record and a block holds frameSize entries, so false
        // means the part has no further frame in this direction.
        if (next - segmentStart >= currentPart.frameSize) {
            return false;
        }
        position = next;
        return true;
    }

    public int start(Animation[] frames, int times, int scale, int speed) {
        partIndex = 0;
        this.frames = frames;
        currentPart = this.frames[partIndex];
        setPart(currentPart);
        // times is the number of full passes over all parts before advance returns -1.
        totalParts = times;
        loopCount = 0;
        elapsed = 0;
        drawnSoFar = 0;
        drawDelta = 0;
        this.scale = scale;
        this.speed = speed;
        // Returns 2 on every call, the same code advance gives on entering a new part.
        return 2;
    }

    public int getTotalLength() {
        if (position != cachedPosition) {
            // The duration is the entry after the frame value, scaled by speed percent: 20 at
            // speed 50 gives 10. A result of 0 is raised to 1, so the divisions in advance never
            // divide by zero.
            cachedTotal = currentPart.data[position + 1] * speed / 100;
            if (cachedTotal == 0) {
                cachedTotal = 1;
            }
            cachedPosition = position;
        }
        return cachedTotal;
    }

    // Returns -1 when all loops are done, 0 within a frame, 1 on a new frame, 2 on a new part.
    public int advance(int n) {
        if (loopCount >= totalParts) {
            return -1;
        }
        int total = getTotalLength();
        // Clamping n to the frame length means one call crosses at most one frame boundary.
        if (n > total) {
            n = total;
        }
        int newElapsed = elapsed + n;
        int frameValue = currentFrameValue();
        if (frameValue > 0) {
            // Only positive frame values are shifted by scale; zero and negative values are used
            // as they are.
            frameValue += scale;
        }
        if (newElapsed < total) {
            elapsed = newElapsed;
            // Linear interpolation: elapsed 3 of a total of 10 with value 20 gives 6, and
            // drawDelta becomes 6 minus what was reported so far.
            int screenY = elapsed * frameValue / total;
            drawDelta = screenY - drawnSoFar;
            drawnSoFar = screenY;
            return 0;
        }
        // The old frame's remaining share is taken first; the new frame's share is added at the
        // end.
        drawDelta = frameValue - drawnSoFar;
        elapsed = newElapsed - total;
        int result = 1;
        if (!advancePosition()) {
            partIndex++;
            if (partIndex >= frames.length) {
                loopCount++;
                if (loopCount >= totalParts) {
                    return -1;
                }
                partIndex = 0;
            }
            result = 2;
            currentPart = frames[partIndex];
            setPart(currentPart);
        }
        int newTotal = getTotalLength();
        if (elapsed >= newTotal) {
            // Leftover time that would already finish the new frame is cut back, so the new frame
            // is not skipped.
            elapsed = newTotal - 1;
        }
        frameValue = currentFrameValue();
        if (frameValue > 0) {
            frameValue += scale;
        }
        drawnSoFar = elapsed * frameValue / newTotal;
        drawDelta += drawnSoFar;
        return result;
    }

    public int getDelta() {
        return drawDelta;
    }

    public void close() {
        frames = null;
        currentPart = null;
    }

    public int currentFrameValue() {
        return frames[partIndex].data[position];
    }

    public void draw(Graphics g, int x, int y) {
        int step = 2;
        // Nothing is drawn once position has left the block.
        if (position - segmentStart >= currentPart.frameSize) {
            return;
        }
        // When entry 3 is nonzero, the triple at offset 2 is the collision shape used by
        // checkCollisionAt, so drawing starts after it at 5. With Log.enabled that triple is drawn
        // as well.
        if (currentPart.data[3] != 0) {
            step = 5;
        }
        if (Log.enabled) {
            step = 2;
        }
        // Each further triple is a widget id followed by its x and y offsets from the drawing
        // point; id 0 and ids with no drawable draw nothing.
        for (int index = position + step; index < position + currentPart.stride; index += 3) {
            short typeId = currentPart.data[index + 0];
            short dx = currentPart.data[index + 1];
            short dy = currentPart.data[index + 2];
            if (typeId != 0) {
                Widget widget = ObjectStorage.getDrawable(typeId);
                if (widget != null) {
                    widget.paint(g, x + dx, y + dy);
                }
            }
        }
    }

    public boolean checkCollision(int worldX, int worldY, int[] rect) {
        if (currentPart.data[3] == 0) {
            return false;
        }
        return checkCollisionAt(worldX, worldY, rect);
    }

    public boolean checkCollisionAt(int worldX, int worldY, int[] rect) {
        // Only the first triple of the current frame record is tested.
        int index = position + 2;
        short typeId = currentPart.data[index + 0];
        if (typeId == 0) {
            return false;
        }
        Widget widget = ObjectStorage.getDrawable(typeId);
        if (widget == null) {
            return false;
        }
        return widget.getBounds(worldX + currentPart.data[index + 1], worldY + currentPart.data[index + 2], rect);
    }
}
