package com.calroren.voice.data;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/** One of the user's own recordings. */
@Entity
public class MyRecordEntity {
    @Id
    public long id;
    public String name;
    public String localPath;
    /** Length in ms. */
    public long soundLength;
}
