/*
 * An ArrayList of SongModel under its own type name, adding no members.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.SongModel;

import java.util.ArrayList;

public class GetSongsResponseModel extends ArrayList<SongModel> {
}
