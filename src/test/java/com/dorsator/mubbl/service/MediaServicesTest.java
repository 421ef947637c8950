/*
 * Follows one photo through the media services. A noisy JPEG big enough to need several upload
 * chunks is posted to a new event. The test then checks the chunk requests, the served bytes and
 * the thumbnail, lists the media, comments on it, reads the owner's activity feed and deletes it.
 * Each step uses the media and rows left by the step before, so the order matters.
 */
package com.dorsator.mubbl.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.DeleteMediaRequest;
import com.dorsator.mubbl.request.GetMediaCollectionRequest;
import com.dorsator.mubbl.request.GetMediaCommentCollectionRequest;
import com.dorsator.mubbl.request.GetUsersActivityFeedRequest;
import com.dorsator.mubbl.request.MediaUploadRequest;
import com.dorsator.mubbl.request.PostMediaCommentRequest;
import com.dorsator.mubbl.response.MediaUploadStatus;
import com.dorsator.mubbl.server.MubblServer;
import com.dorsator.mubbl.service.progress.UploadProgress;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.http.HttpStatus;

public class MediaServicesTest extends ServicesTestCase {
    /** A JPEG of noise, which compresses badly: well over one 256 KiB chunk. */
    private File photo() throws Exception {
        BufferedImage image = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same pixels, and so the same file, on every run.
        Random random = new Random(1);
        for (int x = 0; x < 800; x++) for (int y = 0; y < 800; y++) image.setRGB(x, y, random.nextInt());
        File file = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(image, "jpeg", file);
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        // Copies buffer by buffer until read stops returning bytes at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void uploadAPhotoInChunksCommentOnItAndDeleteIt() throws Exception {
        String ann = signIn("fb-ann");
        Event event = new Event();
        event.setTitle("Beach party");
        event.setStart(utc(-3600000));
        event.setEnd(utc(7200000));
        event.setHashtag("#beach");
        event.setPrivacy("public");
        String eventId = postEvent(event);

        File photo = photo();
        // 262144 bytes is 256 KiB, the chunk size passed below, so the photo needs at least two
        // chunks.
        assertTrue(photo.length() > 262144);
        EventBus.getDefault().register(this);
        // The last two arguments are the file's full length and the 262144-byte chunk size.
        run(MediaUploadService.class, new MediaUploadRequest(eventId, utc(0), true, false, true, 48.85f, 2.35f, "Cafe",
                Uri.fromFile(photo), "jpeg", photo.length(), 262144));

        // Ceiling division: a 600000-byte file gives (600000 + 262143) / 262144 = 3 chunks.
        int chunks = (int) ((photo.length() + 262143) / 262144), statuses = 0;
        for (Object posting : posted) if (posting instanceof MediaUploadStatus) statuses++;
        // One MediaUploadStatus per chunk plus one more, so 3 chunks expect 4 statuses.
        assertEquals(chunks + 1, statuses);
        // The final posting must be the UploadProgress that ends the upload with CREATED.
        UploadProgress end = (UploadProgress) posted.get(posted.size() - 1);
        assertEquals(HttpStatus.CREATED, end.getStatus());
        List<Integer> chunkStatuses = new ArrayList<Integer>();
        for (MubblServer.Hit hit : server.requests) if (hit.path.startsWith("/media/upload/")) chunkStatuses.add(hit.status);
        assertEquals(chunks, chunkStatuses.size());
        // Only the last chunk's answer is checked, and it must be 201.
        assertEquals(201, (int) chunkStatuses.get(chunks - 1));

        // The upload leaves one media item on the server, so the first value is the photo.
        MubblServer.Media media = server.media.values().iterator().next();
        String url = column(Provider.MEDIA_CONTENT_URI, "photourl", "eventid=?", eventId).get(0);
        // The bytes served at the stored photo URL must equal the file byte for byte, and the same
        // URL is expected as the event's thumbnail.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(url));
        assertEquals("[" + url + "]", column(Provider.EVENT_CONTENT_URI, "thumbnailurl", "eventid=?", eventId).toString());

        run(GetMediaCollectionService.class, new GetMediaCollectionRequest(eventId, 1));
        assertEquals("[" + media.id + "]", column(Provider.MEDIA_CONTENT_URI, "mediaid", "eventid=?", eventId).toString());
        run(PostMediaCommentService.class, new PostMediaCommentRequest(media.id, "Nice one"));
        assertEquals("Nice one", media.comments.get(0).get("content"));
        assertEquals("[1]", column(Provider.MEDIA_CONTENT_URI, "numcomments", "mediaid=?", media.id).toString());
        // Local comments are cleared first so the comment collection fetch, not the post, must
        // write the row.
        app.getContentResolver().delete(Provider.MEDIACOMMENT_CONTENT_URI, null, null);
        run(GetMediaCommentCollectionService.class, new GetMediaCommentCollectionRequest(media.id, 1));
        assertEquals("[Nice one]", column(Provider.MEDIACOMMENT_CONTENT_URI, "comment", "mediaid=?", media.id).toString());

        run(GetActivityFeedService.class, new GetUsersActivityFeedRequest(ann));
        // Ann's feed lists her three actions in the reverse of the order the test did them.
        assertEquals("[Commented, Added, Created]", column(Provider.ACTIVITY_CONTENT_URI, "activitytype", null).toString());
        assertEquals("[Photo, Photo, Event]", column(Provider.ACTIVITY_CONTENT_URI, "modeltype", null).toString());

        // Deleting the photo must empty the server's media and both local media and comment
        // tables.
        run(DeleteMediaService.class, new DeleteMediaRequest(media.id));
        assertTrue(server.media.isEmpty());
        assertTrue(column(Provider.MEDIA_CONTENT_URI, "mediaid", null).isEmpty());
        assertTrue(column(Provider.MEDIACOMMENT_CONTENT_URI, "mediaid", null).isEmpty());
    }
}
