/*
 * Fills InMemoryPostDb with one moment that should match and five moments that each differ from it
 * in one field. It then checks that queryByFilter(baby, start, end) returns only the matching one.
 * The user id comes from AccountManager, so the other-user moment is built as that id plus one.
 */
package com.obterel.yuerbao.time.post.db;

import static org.junit.Assert.assertEquals;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.time.home.model.Moment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fallback store answers the timeline query like the database: same user, baby, state and day range. */
@RunWith(RobolectricTestRunner.class)
public class InMemoryPostDbTest {

    private static Moment moment(long userId, long babyId, int status, long recordTime) {
        Moment moment = new Moment();
        moment.setRenderType(1);
        // Joining the four fields into the id gives each of these six moments a different id.
        moment.setMomentId("m" + userId + babyId + status + recordTime);
        moment.setLocalUserId(userId);
        moment.setBabyId(babyId);
        moment.setStatus(status);
        moment.setRecordTime(recordTime);
        return moment;
    }

    @Test
    public void filterKeepsOnlyThisUsersPendingMomentsOfTheBabyInRange() {
        long me = AccountManager.getInstance().getUserInfo().mUId;
        InMemoryPostDb db = new InMemoryPostDb();
        // User me, baby 5, status 2 and record time 150 inside [100, 200): the only moment
        // expected to pass.
        Moment kept = moment(me, 5, 2, 150);
        db.addMoments(new ArrayList<>(Arrays.asList(kept,
                moment(me + 1, 5, 2, 150),   // other user
                moment(me, 6, 2, 150),       // other baby
                moment(me, 5, 0, 150),       // already published
                moment(me, 5, 2, 200),       // end is exclusive
                moment(me, 5, 2, 99))), null); // before the start
        // A one-element array lets the anonymous callback hand its result to the test. The asserts
        // run right after the call, so the callback is expected to run before queryByFilter
        // returns.
        final List<Moment>[] found = new List[1];
        db.queryByFilter(5, 100, 200, new ResultCallback<List<Moment>>() {
            @Override
            public void onResult(List<Moment> result) {
                found[0] = result;
            }

            @Override
            public void onEmpty() {
            }
        });
        assertEquals(1, found[0].size());
        assertEquals(kept.getMomentId(), found[0].get(0).getMomentId());
    }
}
