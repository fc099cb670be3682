/*
 * Pairs a slidable control with a listener it notifies when a slide changes the control's state;
 * RightSlideButton is one implementation.
 */
package com.cymetro.mondeerscale.activity.gps;

/**About interaction
 */
public class SlideContract {

    public interface Slider {

        void open();

        void slide(boolean fromTouch);

        void hide();

        void setCallback(SlideStateListener callback);

    }

    public interface SlideStateListener {

        void onSlideChanged(Slider slider);

    }
}
