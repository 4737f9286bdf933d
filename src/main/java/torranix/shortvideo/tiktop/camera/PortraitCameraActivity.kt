package torranix.shortvideo.tiktop.camera

/**
 * The camera screen as MainActivity opens it; the manifest holds it in portrait.
 */
class PortraitCameraActivity : BaseCameraActivity()
