package com.calroren.voice.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** A liked voice, fetched from the server by its remote URL when played. */
@Entity
public class VoiceLikeEntity {
    @Id
    public long id;
    public String title;
    public String remoteUrl;
}
