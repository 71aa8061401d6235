package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvovik.eradmicroimage.dicomview.DrawImageView;
import com.dalvovik.eradmicroimage.dicomview.Series;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** J22-J32: the DICOM viewer on the sample studies. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerTest extends AppTest {

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static ViewerActivity open(String studyNo, String studyUid) {
        signIn();
        Intent intent = new Intent(app(), ViewerActivity.class).putExtra("StudyNO", studyNo)
                .putExtra("StudyUID", studyUid).putExtra("HospitalUrl", app().getHospitalUrl());
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    @Test
    public void studyDownloadsAndShowsItsFirstImage() {
        ViewerActivity viewer = open("CT20261201", "1.2.826.0.1.3680043.10.511.1.101");
        waitUntil(() -> {
            DrawImageView image = field(viewer, "DIVImage");
            return image != null && image.m_strImageJpg != null && new File(image.m_strImageJpg).exists();
        });
        List<Series> series = field(viewer, "seriesArrayList");
        assertEquals(2, series.size());
        DrawImageView image = field(viewer, "DIVImage");
        assertNotNull(image.m_ImagePatInfo);
        assertEquals("P0001", image.m_ImagePatInfo.m_strPatID);
    }
}
