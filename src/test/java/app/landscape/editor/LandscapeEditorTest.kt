/*
 * Drives the landscape editor end to end on a generated photo. Each test writes a PNG with a
 * transparent band of sky rows over opaque ground, opens the editor on a 400x300 weather stage,
 * and ticks the renderer a few frames. It then checks the current step page, the view and the
 * horizon level stored in the landscape manifest. The cutout argument of open goes straight to
 * openEditor, and the tests pass null, the path of a mask picture, or "back".
 */
package app.landscape.editor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import photo.PhotoLandscapeView
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.Sprite
import stage.WeatherStage
import start.openEditor
import yo.lib.mp.gl.landscape.context.LandscapeContext
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class LandscapeEditorTest {
    /**
     * JUnit reads rules through a public member, so the annotation targets the Kotlin property's
     * getter. Every test gets a fresh folder, which is deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Only open sets this, so calling frames before open throws. A second open replaces it, and
     * from then on frames ticks only the latest editor.
     */
    private lateinit var renderer: MpPixiRenderer

    /** A picture whose top rows, the sky, are transparent. */
    private fun picture(width: Int, height: Int, skyRows: Int): File {
        // TYPE_INT_ARGB starts with every pixel at zero alpha, so the rows above skyRows stay
        // transparent and read as sky.
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        for (y in skyRows until height) for (x in 0 until width) image.setRGB(x, y, 0xFF308030.toInt())
        // newFile creates a uniquely named empty file, and ImageIO fills it with the PNG before
        // the file is returned.
        return folder.newFile().also { ImageIO.write(image, "png", it) }
    }

    /** The editor on a 40x60 photo whose top 20 rows are sky, in a 400x300 view (the photo at scale 5). */
    private fun open(cutout: String?, photo: File = picture(40, 60, 20), vectorScale: Float = 1f): PageHost {
        renderer = MpPixiRenderer()
        val stage = WeatherStage(renderer)
        // A 60-row photo fits the 300-high stage at scale 5 (60 * 5 = 300), so photo row r sits at
        // view y 5r.
        stage.setStageSize(400f, 300f)
        val host = openEditor(stage, LandscapeContext(renderer), photo, cutout)
        // The vector scale is set after openEditor returns, so it only affects work done in later
        // frames.
        host.landscape().view.vectorScale = vectorScale
        return host
    }

    /**
     * Four frames, each ticked with 40, give pending steps and reloads time to run before the
     * assertions.
     */
    private fun frames() = repeat(4) { renderer.frame(40) }

    private fun storedLevel(host: PageHost) = host.landscape().info.manifest.defaultView.horizonLevel

    @Test
    fun horizonPageDetectsTheLevelFromTheMaskAndStoresTheDraggedOne() {
        val host = open(cutout = null)
        frames()
        // With no cutout result, the editor stays on the horizon page.
        assertTrue(host.currentStep() is HorizonLevelPage)
        val bubble = host.view().getChildByName("horizon_bubble") as Sprite
        // The lowest sky row is 19: at scale 5 the bubble sits at 95.
        assertEquals(19, storedLevel(host))
        assertEquals(95f, bubble.y)
        // The view is blurred while the horizon page is shown; leaving the page removes the blur.
        assertTrue(host.view().isBlurred())
        // A down, move, up sequence on the bubble drags it from y 95 to y 50.
        bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_DOWN, 200f, 95f, true))
        bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_MOVE, 200f, 50f, true))
        bubble.onMotion.dispatch(RsMotionEvent(RsMotionEvent.ACTION_UP, 200f, 50f, true))
        frames()
        assertEquals(50f, bubble.y)
        // Leaving the page is what writes the dragged level: 50 / 5 = 10.
        host.next()
        frames()
        assertEquals(10, storedLevel(host))
        assertFalse(host.view().isBlurred())
        assertNull(host.view().getChildByNameOrNull("horizon_bubble"))
    }

    @Test
    fun panAndCropShowsItsHintsCollapsesThePanelAndRefreshesOnLeave() {
        val host = open(cutout = null)
        frames()
        // next moves from the horizon page to pan and crop.
        host.next()
        frames()
        assertTrue(host.currentStep() is PanAndCropPage)
        assertTrue(host.hintPanel().isVisible)
        assertEquals(listOf("Arrange the landscape on the screen", "Zoom with your fingers"), host.hintPanel().getTextField().getLines())
        assertFalse(host.panel().isExpanded())
        assertEquals("manifest", host.panel().getSection())
        // The level is changed while on this page, so the leave-time refresh must pick up 30
        // rather than the level stored earlier.
        host.landscape().info.manifest.defaultView.horizonLevel = 30
        host.next()
        frames()
        assertFalse(host.hintPanel().isVisible)
        assertTrue(host.panel().isExpanded())
        assertEquals("info", host.panel().getSection())
        // The refresh has the sky follow the new horizon.
        val sphere = host.landscape().view.content.sphereView
        // The sky dome's vertical scale is the horizon level over the dome size, checked to within
        // 1e-4.
        assertEquals(30f / sphere.getDomeSize(), sphere.scaleY, 1e-4f)
    }

    @Test
    fun skyCutoutAppliesTheReturnedMaskAndReloadsTheLandscape() {
        // The cutout returns a 20x30 mask with 5 sky rows.
        val host = open(cutout = picture(20, 30, 5).path)
        frames()
        val tool = host.controller().skyCutout()
        // The cutout tool gets the editor's own source image object, not a copy.
        assertSame(host.sourceImage(), tool.image)
        val view = host.landscape().view as PhotoLandscapeView
        // The 20x30 mask is fitted to the 40x60 photo, and the reloaded landscape shows it.
        assertEquals(40, host.getMask()!!.width)
        assertSame(host.getMask(), view.getMask())
        assertFalse(host.landscape().info.isReloadPending)
        assertTrue(host.currentStep() is HorizonLevelPage)
        // Fitting doubles the rows, so 5 sky rows become 10 and the lowest sky row is 9.
        assertEquals(9, storedLevel(host))
    }

    @Test
    fun skyCutoutBackLeavesTheEditorAndNoMaskGoesOn() {
        // The "back" cutout result makes the editor finish on the next frames.
        val back = open(cutout = "back")
        val cutout = back.currentStep()!!
        var left = false
        back.onFinish.add { left = true }
        frames()
        assertTrue(left)
        assertFalse(cutout.isRunning)
        // With no mask returned, nothing is reloaded: the landscape and mask objects stay the
        // same.
        val none = open(cutout = null)
        val landscape = none.landscape()
        val mask = none.getMask()
        frames()
        assertTrue(none.currentStep() is HorizonLevelPage)
        assertSame(landscape, none.landscape())
        assertSame(mask, none.getMask())
    }

    /**
     * The 10-second timeout makes a scan that never ends fail instead of hanging the run.
     */
    @Test(timeout = 10000)
    fun horizonIsDetectedInAMaskNarrowerThanTenPixels() {
        // 6 transparent rows put the lowest sky row at 5, even though the photo is only 8 wide.
        val host = open(cutout = null, photo = picture(8, 20, 6))
        frames()
        assertEquals(5, storedLevel(host))
    }

    @Test
    fun horizonIsDetectedWhenNoneIsStoredAtAnotherVectorScale() {
        val host = open(cutout = null, vectorScale = 2f)
        frames()
        // The detected row 19 is stored unscaled.
        assertEquals(9, storedLevel(host))
    }

    @Test
    fun aMaskTooTallToScanGivesTheDefaultLevel() {
        // Ten columns of 1200 rows each pass the scan's 10,000 rows: 80 % of the photo's 2400.
        val host = open(cutout = null, photo = picture(20, 2400, 1200))
        frames()
        assertTrue(host.currentStep() is HorizonLevelPage)
        // The fallback is 2400 * 0.8 = 1920, not the 1199 the mask itself would give.
        assertEquals(1920, storedLevel(host))
    }
}
