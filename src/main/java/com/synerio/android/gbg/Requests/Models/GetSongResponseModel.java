/*
 * Declares no members of its own; it has SongModel's shape.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.SongModel;

public class GetSongResponseModel extends SongModel {
}
