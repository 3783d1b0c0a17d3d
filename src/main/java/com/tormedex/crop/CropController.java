/*
 * Lets the user drag a rectangle over a picture shown in a frame layout, then writes the chosen
 * part of the picture to a JPEG file. setupCrop must run first: it reads the widget size and finds
 * the child views. It decodes a downsampled bitmap and fits it into the view keeping its
 * proportions, then sets the starting rectangle and a touch listener. TouchHandler picks an edge,
 * corner or whole-box move on touch down and applies the finger's offsets on later events;
 * updateCoverLayout then clamps the rectangle and lays out the shade views and handles.
 * saveCroppedImage maps the rectangle back to bitmap pixels using the same fit scale.
 */
package com.tormedex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.ak440622831.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropController {

    int minCropWidth = 40; // iMinW 出力画像のサイズの最小値
    int minCropHeight = 40; // iMinH 出力画像のサイズの最小値

    /**
     * Start at 40, but setupCrop replaces them with the size of the fitted picture, so edge drags
     * cannot grow the box past the picture on screen.
     */
    int maxCropWidth = 40; // iDispW 出力画像のサイズの最大値
    int maxCropHeight = 40; // iDispH 出力画像のサイズの最大値

    /**
     * These four bounds are in view pixels and mark where the fitted picture lies; setupCrop
     * centres the picture, so one pair spans the whole view and the other leaves equal margins.
     */
    int imageLeft = 0;    //image内のwidget位置
    int imageRight;        // iDispX 画像の表示範囲
    int imageTop = 0;
    int imageBottom;
    int viewWidth;        // display width of the widget
    int viewHeight;        // display height of the widget

    // ドラッグ移動
    int lastX;            // 前回ドラッグの位置
    int lastY;            //
    /**
     * Squared distance in pixels within which a touch grabs an edge; the constructor replaces this
     * default with the square of 20 dp.
     */
    int touchRadiusSquared = 50 * 50;    // タッチ範囲
    /**
     * Side of each square handle view; the constructor sets it to 6 dp.
     */
    int handleSize = 12;
    String placeholder = "";

    Rect cropRect; //crop框
    ImageView dispImage;
    Bitmap sourceBitmap = null;

    View coverRect;
    View coverTop;
    View coverBottom;
    View coverLeft;
    View coverRight;

    View moveTop;
    View moveBottom;
    View moveLeft;
    View moveRight;

    float density = 1.0f;
    int outputWidth = -1;
    int outputHeight = -1;
    /**
     * Set only by saveCroppedImage: screen pixels per bitmap pixel.
     */
    float scale;

    /**
     * Squaring happens after rounding, so at density 2.0 the grab radius is 40 px and
     * touchRadiusSquared is 1600.
     */
    public CropController(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        touchRadiusSquared = dpToPx(20);
        touchRadiusSquared *= touchRadiusSquared;
        handleSize = dpToPx(6);
    }

    private void logDebug(String str) {
    }

    // 辺の距離を調べる。前辺以外だったら最大数を返す。
    private int distanceSquared(int x, int y, int ex, int ey) {
        // No square root is taken, so results compare directly with touchRadiusSquared.
        return ((x - ex) * (x - ex)) + ((y - ey) * (y - ey));
    }

    /**
     * Squared distance from (x, y) to the horizontal segment at row ey running from ebegin to
     * eend: straight up or down when x lies over it, otherwise to the nearer end point. E.g.
     * segment at y 100 from x 50 to 150, point (160, 110) gives 10*10 + 10*10 = 200.
     */
    private int horizontalEdgeDistance(int x, int y, int ey, int ebegin, int eend) {
        if (x >= ebegin && x <= eend) {
            return (y - ey) * (y - ey);
        } else if (x < ebegin) {
            return distanceSquared(x, y, ebegin, ey);
        } else if (x > eend) {
            return distanceSquared(x, y, eend, ey);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same measure for a vertical segment at column ex spanning rows ebegin to eend.
     */
    private int segmentDistanceSquared(int x, int y, int ex, int ebegin, int eend) {
        if (y >= ebegin && y <= eend) {
            return (x - ex) * (x - ex);
        } else if (y < ebegin) {
            return distanceSquared(x, y, ex, ebegin);
        } else if (y > eend) {
            return distanceSquared(x, y, ex, eend);
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Each edge flag is a single bit, so a corner is the OR of one vertical and one horizontal
     * flag; zero, DIR_MOVE, means no edge was within reach and the whole box moves.
     */
    final int DIR_TOP = 1;
    final int DIR_BOTTOM = DIR_TOP << 1;
    final int DIR_LEFT = DIR_TOP << 4;
    final int DIR_RIGHT = DIR_TOP << 5;
    final int DIR_MOVE = 0;
    int dragMode = DIR_MOVE;

    /**
     * Yields at most one of top or bottom and at most one of left or right: when both opposite
     * edges are in reach the nearer wins, and a tie goes to bottom or right. E.g. radius 1600, box
     * 100..300 both ways, touch (105, 200): top and bottom give 10000, left 25, right 38025, so
     * the result is DIR_LEFT.
     */
    private int getDragDirection(Rect r, int x, int y) {
        int retDir = 0;

        Rect crect = new Rect(r);

        int topFar = horizontalEdgeDistance(x, y, crect.top, crect.left, crect.right);
        int bottomFar = horizontalEdgeDistance(x, y, crect.bottom, crect.left, crect.right);

        int leftFar = segmentDistanceSquared(x, y, crect.left, crect.top, crect.bottom);
        int rightFar = segmentDistanceSquared(x, y, crect.right, crect.top, crect.bottom);

        if (topFar < touchRadiusSquared && bottomFar < touchRadiusSquared) {
            retDir |= (topFar < bottomFar ? DIR_TOP : DIR_BOTTOM);
        } else if (topFar < touchRadiusSquared) {
            retDir |= DIR_TOP;
        } else if (bottomFar < touchRadiusSquared) {
            retDir |= DIR_BOTTOM;
        }

        if (leftFar < touchRadiusSquared && rightFar < touchRadiusSquared) {
            retDir |= (leftFar < rightFar ? DIR_LEFT : DIR_RIGHT);
        } else if (leftFar < touchRadiusSquared) {
            retDir |= DIR_LEFT;
        } else if (rightFar < touchRadiusSquared) {
            retDir |= DIR_RIGHT;
        }

        return retDir;
    }

    /**
     * Clamps the rectangle in place, then places coverRect over it and four shades around it; top
     * and bottom shades span the full width, left and right ones only the box's rows. The -1 and
     * +1 offsets keep shades off the box itself. Each handle is centred on the middle of its edge.
     */
    private void updateCoverLayout(Rect cropRect) {
        clampToImage(cropRect);

        Rect crop = new Rect(cropRect);
        setViewBounds(coverRect, crop.left, crop.right, crop.top, crop.bottom);
        
        setViewBounds(coverTop, 0, viewWidth, 0, crop.top - 1);
        setViewBounds(coverBottom, 0, viewWidth, crop.bottom + 1, viewHeight);
        
        setViewBounds(coverLeft, 0, crop.left - 1, crop.top, crop.bottom);
        setViewBounds(coverRight, crop.right + 1, viewWidth, crop.top, crop.bottom);
        
        setHandlePosition(moveTop, (crop.left + crop.right) / 2, crop.top);
        setHandlePosition(moveBottom, (crop.left + crop.right) / 2, crop.bottom);
        
        setHandlePosition(moveLeft, crop.left, (crop.top + crop.bottom) / 2);
        setHandlePosition(moveRight, crop.right, (crop.top + crop.bottom) / 2);
    }

    /**
     * Places a handleSize square by top-left margins so that its centre falls at (x, y).
     */
    private void setHandlePosition(View v, int x, int y) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(handleSize, handleSize);
        fl.gravity = Gravity.LEFT | Gravity.TOP;
        fl.leftMargin = x - handleSize / 2;
        fl.topMargin = y - handleSize / 2;
        v.setLayoutParams(fl);
    }

    /**
     * Both bounds are inclusive, hence the +1: left 0 and right 99 give a 100-pixel view. When the
     * box touches the view's top, coverTop gets bottom -1 and so height 0.
     */
    private void setViewBounds(View v, int left, int right, int top, int bottom) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(right - left + 1, bottom - top + 1);
        fl.gravity = Gravity.LEFT | Gravity.TOP;
        fl.leftMargin = left;
        fl.topMargin = top;
        v.setLayoutParams(fl);
    }

    /**
     * Cuts each edge lying outside the picture bounds back to that bound; the box is not shifted,
     * so an edge pushed past the picture ends at the picture border.
     */
    private void clampToImage(Rect cropRect) {
        if (cropRect.right > imageRight) {
            cropRect.right = imageRight;
        }
        if (cropRect.left < imageLeft) {
            cropRect.left = imageLeft;
        }
        if (cropRect.top < imageTop) {
            cropRect.top = imageTop;
        }
        if (cropRect.bottom > imageBottom) {
            cropRect.bottom = imageBottom;
        }
    }

    /**
     * Coordinates are in the image view's pixels, the same space as cropRect. Returning true keeps
     * this listener receiving the rest of the gesture.
     */
    class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                // The drag mode is decided once per gesture, from where the finger lands.
                case MotionEvent.ACTION_DOWN: {
                    lastX = x;
                    lastY = y;

                    dragMode = getDragDirection(cropRect, x, y);
                    logDebug("move dir = " + dragMode);
                    break;
                }
                // Up is handled like a move, so the last offset is applied too.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // DIR_MOVE, being zero, falls to the default and moves the whole box.
                    switch (dragMode) {
                        case DIR_TOP:
                            moveTopEdge(y);
                            break;
                        case DIR_BOTTOM:
                            moveBottomEdge(y);
                            break;
                        case DIR_LEFT:
                            moveLeftEdge(x);
                            break;
                        case DIR_LEFT | DIR_TOP:
                            moveTopEdge(y);
                            moveLeftEdge(x);
                            break;
                        case DIR_LEFT | DIR_BOTTOM:
                            moveBottomEdge(y);
                            moveLeftEdge(x);
                            break;
                        case DIR_RIGHT:
                            moveRightEdge(x);
                            break;
                        case DIR_RIGHT | DIR_TOP:
                            moveTopEdge(y);
                            moveRightEdge(x);
                            break;
                        case DIR_RIGHT | DIR_BOTTOM:
                            moveBottomEdge(y);
                            moveRightEdge(x);
                            break;
                        default:
                            moveCropRect(x, y);
                            break;
                    }
                    // Clamp and relayout after every step so shades and handles follow the box.
                    updateCoverLayout(cropRect);

                    break;
                default:
                    break;
            }

            // Stored after every event so each step applies only the offset since the previous
            // one.
            lastX = x;
            lastY = y;

            return true;
        }

        /**
         * Shifts the top by the vertical offset, then keeps the height between minCropHeight and
         * maxCropHeight by moving this edge back, never the bottom. E.g. bottom 300, minimum 40:
         * dragging top to 280 sets it to 260.
         */
        private void moveTopEdge(int y) {
            cropRect.top += (y - lastY);

            if (cropRect.bottom - cropRect.top < minCropHeight) //边框最小为 minCropHeight
            {
                cropRect.top = cropRect.bottom - minCropHeight;    //防止整个边框反向到另一侧
            } else if (cropRect.bottom - cropRect.top > maxCropHeight) {
                cropRect.top = cropRect.bottom - maxCropHeight;
            }
        }

        /**
         * Mirror of moveTopEdge; only the bottom edge moves.
         */
        private void moveBottomEdge(int y) {
            cropRect.bottom += (y - lastY);
            if (cropRect.bottom - cropRect.top < minCropHeight) {
                cropRect.bottom = cropRect.top + minCropHeight;
            } else if (cropRect.bottom - cropRect.top > maxCropHeight) {
                cropRect.bottom = cropRect.top + maxCropHeight;
            }
        }

        /**
         * Same width limits, moving only the left edge.
         */
        private void moveLeftEdge(int x) {
            cropRect.left += (x - lastX);
            if (cropRect.right - cropRect.left < minCropWidth) {
                cropRect.left = cropRect.right - minCropWidth;
            } else if (cropRect.right - cropRect.left > maxCropWidth) {
                cropRect.left = cropRect.right - maxCropWidth;
            }
        }

        /**
         * Same width limits, moving only the right edge.
         */
        private void moveRightEdge(int x) {
            cropRect.right += (x - lastX);
            if (cropRect.right - cropRect.left < minCropWidth) {
                cropRect.right = cropRect.left + minCropWidth;
            } else if (cropRect.right - cropRect.left > maxCropWidth) {
                cropRect.right = cropRect.left + maxCropWidth;
            }
        }

        /**
         * Moves the box without resizing, cutting each offset so the box stops flush at the
         * picture border. E.g. right 380, imageRight 400, dx 30: dx becomes 20.
         */
        private void moveCropRect(int x, int y) {
            int dx = (x - lastX);
            if ((cropRect.right + dx) > imageRight) {    //判断是否出过右边界
                dx = (imageRight - cropRect.right);
            } else if ((cropRect.left + dx) < imageLeft) {    //判断是否出过左边界
                dx = (imageLeft - cropRect.left);
            }

            int dy = (y - lastY);
            if ((cropRect.bottom + dy) > imageBottom) {
                dy = (imageBottom - cropRect.bottom);
            } else if ((cropRect.top + dy) < imageTop) {
                dy = (imageTop - cropRect.top);
            }

            logDebug("move dx=" + dx + " dy=" + dy);
            cropRect.left += dx;
            cropRect.right += dx;
            cropRect.top += dy;
            cropRect.bottom += dy;
        }
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest: 20 dp at density 2.625 is 52.5 + 0.5,
        // giving 53.
        return (int) (dp * density + 0.5f);
    }

    public void saveBitmap(Bitmap b, String strFileName) throws IOException {
        File file = new File(strFileName);
        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 80; a file that cannot be opened is printed and, like other IO
            // errors, propagates. The stream is closed on every path.
            try {
                b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns false if anything throws, after printing the trace; fields set before the failure
     * keep their values. Keys missing from the bundle read as 0, which later counts as no aspect
     * and no output size.
     */
    public boolean setupCrop(View widget, String filePath, Bundle bundle) {
        Rect r;
        boolean retval = false;
        try {
            int xRatio = -1;
            int yRatio = -1;

            if (bundle != null) {
                xRatio = bundle.getInt("aspectX");                // 宽/高值
                yRatio = bundle.getInt("aspectY");
                outputWidth = bundle.getInt("outputX");
                outputHeight = bundle.getInt("outputY");
            }

            r = new Rect();
            // The hit rect gives the widget's bounds in its parent; if that size is zero, an
            // unspecified measure supplies it instead.
            widget.getHitRect(r);
            viewWidth = (r.right - r.left);
            viewHeight = (r.bottom - r.top);

            if (viewWidth == 0 || viewHeight == 0) {
                widget.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                viewWidth = widget.getMeasuredWidth();
                viewHeight = widget.getMeasuredHeight();
            }

            dispImage = (ImageView) widget.findViewById(R.id.image_disp_bg);
            coverRect = widget.findViewById(R.id.cover_rect);
            
            coverTop = widget.findViewById(R.id.cover_top);
            coverBottom = widget.findViewById(R.id.cover_bottom);
            
            coverLeft = widget.findViewById(R.id.cover_left);
            coverRight = widget.findViewById(R.id.cover_right);
            
            moveTop = widget.findViewById(R.id.move_top);
            moveBottom = widget.findViewById(R.id.move_bottom);
            
            moveLeft = widget.findViewById(R.id.move_left);
            moveRight = widget.findViewById(R.id.move_right);

            // An undecodable file gives null, and the getWidth call below then throws into the
            // catch, so setupCrop returns false.
            sourceBitmap = decodeSampledBitmap(filePath);
            dispImage.setImageBitmap(sourceBitmap);

            // 初始裁剪框为图片的中央
            maxCropHeight = viewHeight;
            maxCropWidth = viewWidth;

            imageBottom = viewHeight;
            imageRight = viewWidth;

            // Cross-multiplying compares aspect ratios in integers. A picture relatively wider
            // than the view fills its width and is centred vertically; otherwise it fills the
            // height. E.g. view 1000x800, bitmap 400x200: maxCropHeight = 1000*200/400 = 500,
            // imageTop 150, imageBottom 650.
            if (sourceBitmap.getWidth() * viewHeight > sourceBitmap.getHeight() * viewWidth) {

                maxCropHeight = viewWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth();
                imageTop = ((viewHeight - maxCropHeight) >> 1);
                imageBottom = viewHeight - imageTop;
            } else {

                maxCropWidth = viewHeight * sourceBitmap.getWidth() / sourceBitmap.getHeight();
                imageLeft = ((viewWidth - maxCropWidth) >> 1);
                imageRight = viewWidth - imageLeft;
            }

            // Scales the ratio to the largest box of that shape inside the fitted picture, using
            // one factor from the tighter side. E.g. 1:1 in a 1000x500 picture: 500 > 1000 fails,
            // so the factor is 500, giving 500x500.
            if (xRatio > 0 && yRatio > 0) {
                float xSize;
                float ySize;

                if (maxCropHeight * xRatio > maxCropWidth * yRatio) {
                    xSize = maxCropWidth / (float) xRatio;
                    ySize = xSize;

                } else {
                    ySize = maxCropHeight / (float) yRatio;
                    xSize = ySize;
                }

                xRatio = (int) (xRatio * xSize);
                yRatio = (int) (yRatio * ySize);
            }

            // The box is centred with equal padding per side; without a usable aspect it covers
            // the whole picture. In the example paddingLeft is 250 and paddingTop 0.
            if (xRatio > 0 && yRatio > 0) {

                int paddingLeft = (maxCropWidth - xRatio) >> 1;    // 默认位置
                int paddingTop = (maxCropHeight - yRatio) >> 1;

                cropRect = new Rect(imageLeft + paddingLeft, imageTop
                        + paddingTop, imageRight - paddingLeft, imageBottom
                        - paddingTop);
            } else {
                cropRect = new Rect(imageLeft, imageTop, imageRight,
                        imageBottom);
            }

            updateCoverLayout(cropRect);

            dispImage.setOnTouchListener(new TouchHandler());
            retval = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * maxCropHeight over bitmap height equals the fit scale from setupCrop, up to rounding; box
     * offsets from the picture origin are divided by it. E.g. scale 2.5, box left 250 at imageLeft
     * 0 gives bitmap x 100. Width and height are then cut to stay inside the bitmap.
     */
    public boolean saveCroppedImage(String outputFileName) {
        scale = maxCropHeight / (float) sourceBitmap.getHeight();
        int newLeft = (int) ((cropRect.left - imageLeft) / scale);
        int newTop = (int) ((cropRect.top - imageTop) / scale);
        int newWidth = (int) ((cropRect.right - cropRect.left) / scale);
        int newHeight = (int) ((cropRect.bottom - cropRect.top) / scale);

        if (newLeft + newWidth > sourceBitmap.getWidth()) {
            newWidth = sourceBitmap.getWidth() - newLeft;
        }

        if (newTop + newHeight > sourceBitmap.getHeight()) {
            newHeight = sourceBitmap.getHeight() - newTop;
        }

        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, newLeft, newTop, newWidth, newHeight);
        // Resized to outputX by outputY only when both are positive; otherwise the crop keeps its
        // bitmap-pixel size.
        if (outputWidth > 0 && outputHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
        }

        boolean retval = false;
        try {
            saveBitmap(bitmap, outputFileName);
            retval = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Reads the size first without pixels, then picks the largest power-of-two sample size that
     * keeps the longer side at 400 px or more. E.g. 3000 halves to 1500 then 750; 375 would be
     * below 400, so inSampleSize is 4.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Holds the longer side, width or height.
        int maxWidth = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;

        int scaleFactor = 1;
        // 一般固定的比率缩小的合适，因为不改变比例。要计算对应的，也可以做
        // 想要缩小的目标尺寸小的话，比率就大。(这种方法如果、要精密指定大小的话，不合适。)
        while (maxWidth / 2 >= 400) {
            scaleFactor *= 2;
            maxWidth /= 2;
        }

        // Stays at the default when no halving applied.
        if (scaleFactor > 1) {
            options.inSampleSize = scaleFactor;
        }

        return BitmapFactory.decodeFile(filePath, options);
    }
}
