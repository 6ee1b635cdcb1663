// Stand-in for the Umeng update answer (not served): never made, as the stand-in finds no update.
package com.umeng.update;

public class UpdateResponse {
}
