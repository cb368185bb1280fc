/*
 * StreamStatusTask and StreamMetadataTask hand their finished StreamResult here from
 * onPostExecute.
 */
package com.mivorio.dev86290.app231140;

public interface StreamResultListener
{
  public void onStreamResult(StreamResult result);
}
