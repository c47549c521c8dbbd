/*
 * Shows a publish menu whose forum and recipe buttons spring out from the central post button on
 * entry and spring back before the screen closes. onCreate binds the views and starts
 * playEntryAnimation, which runs animateExpand once per button after a delay. animateExpand
 * attaches the click listeners as it nears its end, and onClick either opens a route and finishes
 * or calls collapseMenu. animateCollapse first removes those listeners, moves both buttons back
 * into menuWrapper, and closes the activity when the recipe button's spring ends. Only the forum
 * button's spring turns the post button.
 */
package com.obterel.yuerbao.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.main.ResourceIds;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Background view; it gets the click listener during expand, so a tap outside the buttons
     * collapses the menu.
     */
    private View rootView;
    private View postButton;
    /**
     * Its position and size are the end point that animateCollapse shrinks each button back into.
     */
    private View menuWrapper;

    private View forumButton;
    private View forumText;
    private View forumWrapper;

    private View recipeButton;
    private View recipeText;
    private View recipeWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.layout.main_activity_publish);

        rootView = findViewById(ResourceIds.id.publish_rootview);

        postButton = findViewById(ResourceIds.id.publish_post);
        menuWrapper = findViewById(ResourceIds.id.publish_wrapper);

        forumButton = findViewById(ResourceIds.id.publish_forum);
        forumText = findViewById(ResourceIds.id.publish_forum_text);
        forumWrapper = findViewById(ResourceIds.id.publish_forum_wrapper);

        recipeButton = findViewById(ResourceIds.id.publish_recipe);
        recipeText = findViewById(ResourceIds.id.publish_recipe_text);
        recipeWrapper = findViewById(ResourceIds.id.publish_recipe_wrapper);

        playEntryAnimation();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // After opening either route the activity finishes at once, with no collapse animation.
        if (v.getId() == ResourceIds.id.publish_forum) {
            HBRouter.open(PublishActivity.this, "yuerbao://bb/forum/create_post");
            finish();
        } else if (v.getId() == ResourceIds.id.publish_recipe) {
            HBRouter.open(PublishActivity.this, "yuerbao://bb/forum/recipe_publish");

            finish();
        } else if (v.getId() == ResourceIds.id.publish_post) {
            collapseMenu();
        } else if (v.getId() == ResourceIds.id.publish_rootview) {
            collapseMenu();
        }
    }

    private void playEntryAnimation() {
        // The two buttons start 150 ms and 310 ms after this call, so the recipe button trails the
        // forum button by 160 ms.
        postButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateExpand(postButton, forumButton, forumWrapper, forumText, 0);
            }
        }, 150);
        postButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateExpand(postButton, recipeButton, recipeWrapper, recipeText, 1);
            }
        }, 310);
    }

    private void collapseMenu() {
        animateCollapse(postButton, forumButton, forumWrapper, forumText, 0);
        animateCollapse(postButton, recipeButton, recipeWrapper, recipeText, 1);
    }

    @Override
    public void onBackPressed() {
        // A visible forum button means the menu is open, so back collapses it first; the collapse
        // then finishes the activity itself.
        if (forumButton.getVisibility() == View.VISIBLE) {
            collapseMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves button from its current place to the position of wrapper's parent while resizing it to
     * wrapper's size; index 0 marks the button whose spring also turns the post button. All start
     * and end values are read once, when this is called.
     */
    public void animateExpand(final View postButton,
                              final View button,
                              final View wrapper,
                              final View text,
                              final int index) {
        final float buttonX = button.getX();
        final float buttonY = button.getY();
        final float buttonWidth = button.getWidth();
        final float buttonHeight = button.getHeight();
        final float buttonRotation = button.getRotation();

        final float parentX = ((View) wrapper.getParent()).getX();
        final float parentY = ((View) wrapper.getParent()).getY();
        final float wrapperWidth = wrapper.getWidth();
        final float wrapperHeight = wrapper.getHeight();

        Spring spring = SpringSystem.create().createSpring();
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Each property is a linear blend on t: with buttonX 500, parentX 100 and t 0.5
                // the button sits at 300. Tension 400 with friction 18 is underdamped, so t can
                // briefly pass 1 and the button overshoots its target.
                float t = (float) spring.getCurrentValue();
                button.setX(buttonX + (parentX - buttonX) * t);
                button.setY(buttonY + (parentY - buttonY) * t);
                button.setRotation(buttonRotation * (1f - t));

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
                lp.width = (int) (buttonWidth + (wrapperWidth - buttonWidth) * t);
                lp.height = (int) (buttonHeight + (wrapperHeight - buttonHeight) * t);
                button.setLayoutParams(lp);

                // Only an INVISIBLE button is switched on here, so this step reveals the buttons
                // only if the layout starts them INVISIBLE.
                if (t > 0.01 && button.getVisibility() == View.INVISIBLE) {
                    button.setVisibility(View.VISIBLE);
                }

                if (index == 0) {
                    // At t 1 the post button reaches -45 degrees; it is given this listener only
                    // when t equals 1 exactly.
                    postButton.setRotation(-45 * t);
                    if (t == 1) {
                        postButton.setOnClickListener(PublishActivity.this);
                    }
                }

                if (t > 0.75f) {
                    // The label keeps its laid-out alpha until t passes 0.75, then follows t to
                    // the fourth power: 0.8 gives about 0.41 and 1 gives 1.
                    text.setAlpha(t * t * t * t);
                }

                if (t > 0.7f) {
                    // These listeners are set again on every update past 0.7, so the button and
                    // the background take taps before the motion settles.
                    button.setOnClickListener(PublishActivity.this);
                    rootView.setOnClickListener(PublishActivity.this);
                }
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        spring.setCurrentValue(0.0);
        spring.setEndValue(1.0);
        spring.setSpringConfig(new SpringConfig(400.0, 18.0));
    }

    /**
     * Reverses animateExpand. The button starts at wrapper's parent position and wrapper's size
     * and ends at menuWrapper's position, shifted 3 dp right, at menuWrapper's size.
     */
    public void animateCollapse(final View postButton,
                                final View button,
                                final View wrapper,
                                final View text,
                                final int index) {
        // Listeners are cleared first so no tap can open a route or start a second collapse while
        // this runs.
        postButton.setOnClickListener(null);
        button.setOnClickListener(null);
        rootView.setOnClickListener(null);

        final float parentX = ((View) wrapper.getParent()).getX();
        final float parentY = ((View) wrapper.getParent()).getY();
        final float wrapperWidth = wrapper.getWidth();
        final float wrapperHeight = wrapper.getHeight();

        final float buttonX = menuWrapper.getX() + AndroidUtils.dp2px(3.0f);
        final float buttonY = menuWrapper.getY();
        final float buttonWidth = menuWrapper.getWidth();
        final float buttonHeight = menuWrapper.getHeight();
        // The end rotation is taken from wrapper, not from the button, so the button turns from 0
        // toward wrapper's angle.
        final float buttonRotation = wrapper.getRotation();

        Spring spring = SpringSystem.create().createSpring();
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float t = (float) spring.getCurrentValue();
                button.setX(parentX - (parentX - buttonX) * t);
                button.setY(parentY - (parentY - buttonY) * t);
                button.setRotation(buttonRotation * t);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
                lp.width = (int) (wrapperWidth + (buttonWidth - wrapperWidth) * t);
                lp.height = (int) (wrapperHeight + (buttonHeight - wrapperHeight) * t);
                button.setLayoutParams(lp);

                if (t == 1 && button.getVisibility() == View.VISIBLE) {
                    button.setVisibility(View.INVISIBLE);
                }

                if (index == 0) {
                    postButton.setRotation(-45 * (1f - t));
                }

                if (t > 0.3) {
                    text.setAlpha(0f);
                }

                // Past 0.7 the button fades as 1 - t (0.1 at t 0.9), and it is made INVISIBLE at t
                // 1. That makes a later back press fall through to the default.
                if (t > 0.7) {
                    button.setAlpha(1f - t);
                }

                // Only the recipe spring's end closes the activity, so the forum spring, started
                // at the same moment, is left to run alongside it.
                if (t == 1 && index == 1) {
                    PublishActivity.this.finish();
                }
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        spring.setCurrentValue(0.0);
        spring.setEndValue(1.0);
        // Friction 50 against tension 400 is overdamped, unlike the entry spring, so the buttons
        // settle back without bouncing.
        spring.setSpringConfig(new SpringConfig(400.0, 50.0));
    }
}
