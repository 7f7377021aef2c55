package face.similarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.AI.FaceVerify.example.FaceVerifyExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceSimilarityTest {
    /**
     * The empty braces create an anonymous subclass, which is what the tests call score and
     * compare on.
     */
    final FaceSimilarity similarity = new FaceSimilarity(RuntimeEnvironment.getApplication().getAssets()) {
    };

    @Test
    public void samePictureScoresOneAndAnotherLess() {
        assertEquals(1f, similarity.compare(FaceVerifyExample.picture(200, 120), FaceVerifyExample.picture(200, 120)), 0.001f);
        assertTrue(similarity.compare(FaceVerifyExample.picture(200, 120), FaceVerifyExample.picture(200, 60)) < 0.9f);
    }

    @Test
    public void scoreFallsFromOneToZeroAsSquaredDistanceGrowsToFour() {
        float[][] feats = new float[2][192];
        feats[0][0] = 1f;
        feats[1][0] = 1f;
        // The score follows 1 minus the squared distance over 4. Identical vectors are at distance
        // 0 and score 1.
        assertEquals(1f, similarity.score(feats), 0.001f);
        feats[1][0] = 0f;
        // Worked: vectors (1,…) and (0,…) are at squared distance 1, giving 1 − 1/4 = 0.75.
        assertEquals(0.75f, similarity.score(feats), 0.001f);
        feats[1][0] = -1f;
        // Opposite unit vectors are at squared distance 4, the largest possible, and score 0.
        assertEquals(0f, similarity.score(feats), 0.001f);
    }
}
