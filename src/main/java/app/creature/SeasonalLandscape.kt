/*
 * Builds a seasonal landscape scene. doInit creates the main view, a wind model and a season book,
 * which holds the sky, life, birds and flight parts. It also builds a fixed path graph of node
 * positions and edges and stores it in pathGraph. The life layer collects the image, grass,
 * ground, balloon and reeds layers, each placed at its own distance, while the foreground layer
 * goes straight into the view's root parts. When isDebugEnabled is set, onLoaded draws that graph
 * over the life layer. doPlayChange and doDispose forward to the wind model, so doInit must have
 * run before either is called.
 */
package app.creature

import text.TextFieldFactory as TextLabelFactory
import text.FontStyle as TextStyle
import parts.BirdsPart as BirdsLayer
import parts.ForegroundLayer
import parts.GroundPart as GroundLayer
import parts.StaticLandscapePart as ImageLayer
import parts.SeasonBook
import flight.FlightPart
import balloon.BalloonsPart as BalloonsLayer
import yo.lib.mp.gl.landscape.core.CameraSettings
import geom.Vector2
import wind.WindModel
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Line
import text.Fonts
import util.RandomTimer
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView

class SeasonalLandscape : Landscape() {
    /**
     * Assigned only in doInit; doDispose and doPlayChange read it, so calling them first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var windModel: WindModel
    lateinit var lifeLayer: LifeLayer
    lateinit var balloons: BalloonsLayer
    var isDebugEnabled = false
    lateinit var foreground: ForegroundLayer
    /**
     * Stays null until doInit assigns the graph; addDebugOverlay fails with IllegalStateException
     * if it is still null.
     */
    var pathGraph: PathGraph? = null

    companion object

    /**
     * Draws each edge as a faint white line and each node as a white circle labelled with its id,
     * all added to the given container.
     */
    private fun addDebugOverlay(container: Container) {
        val graph = checkNotNull(getView().getLandscape().pathGraph)
        for (i in 0 until graph.edgeCount) {
            val edge = checkNotNull(graph.getEdge(i))
            val node1 = graph.getNode(edge.from)
            val node2 = graph.getNode(edge.to)
            val pos1: Vector2 = node1.position
            val pos2: Vector2 = node2.position
            val line = Line()
            line.setColor(0xFFFFFF)
            line.setAlpha(0.2f)
            // A graph position's y is treated as depth: screen x comes from projectX(x, y), and
            // screen y from projectY at height 0, which pins both line ends to the ground plane.
            line.setStart(Vector2(getProjector().projectX(pos1.x, pos1.y), getProjector().projectY(0f, pos1.y)))
            line.setEnd(Vector2(getProjector().projectX(pos2.x, pos2.y), getProjector().projectY(0f, pos2.y)))
            line.setThickness(1f)
            val actor = LandscapeActor(getView(), line)
            actor.name = "debug_edge"
            container.addChild(actor)
        }
        for ((id, node) in graph.getNodes()) {
            val point: Vector2 = node.position
            val s = Circle()
            s.setColor(0xFFFFFF)
            s.setAlpha(0.4f)
            s.setRadius(10f)
            val actor = LandscapeActor(getView(), s)
            actor.name = "debug_node"
            actor.setZOrderUpdateEnabled(true)
            // Uses the same mapping as the edges: node x becomes world X, node y becomes world Z,
            // and world Y stays 0.
            actor.setWorldX(point.x)
            actor.setWorldY(0f)
            actor.setWorldZ(point.y)
            container.addChild(actor)
            val font = Fonts.instance.defaultFont()
            val labelStyle = TextStyle(font, 15f)
            val label = TextLabelFactory.instance.create(labelStyle)
            label.setText(id.toString())
            // Offsets the label from the circle's radius; with radius 10 this gives x = -5 and y =
            // -10 * 6 / 8 = -7.5.
            label.setX(-s.getRadius() / 2)
            label.setY(-s.getRadius() * 6 / 8)
            label.setPivotY(s.getPivotY())
            label.setColor(0)
            label.setAlpha(1f)
            label.layout()
            actor.addChild(label)
        }
    }

    override fun doDispose() {
        windModel.dispose()
        super.doDispose()
    }

    override fun doInit() {
        val view = LandscapeView(this)
        // Sets view size 30×18 at scale 1; 600 is the default parallax distance, the same value
        // lifeLayer sets explicitly below.
        view.setSize(30f, 18f)
        view.setScale(1f)
        view.setDefaultParallaxDistance(600f)
        setMainView(view)

        // Read once here and used only for the balloons' maximum altitude, 672 * linearScale, so a
        // scale of 2 gives 1344.
        val linearScale = view.getVectorScale()

        val seasonBook = SeasonBook("seasonBook")
        seasonBook.bind(this, 0)
        view.rootParts.add(seasonBook)
        val windModel = WindModel()
        windModel.attachContext(getContext())
        // Starts with the landscape's current play state; later changes arrive through
        // doPlayChange.
        windModel.setPlaying(isPlay())
        this.windModel = windModel

        val skyLayer: LandscapePart = SkyLayer()
        skyLayer.setDistance(2000f)
        seasonBook.add(skyLayer)

        // Node ids are not contiguous. Each Vector2 holds (horizontal x, depth) in the form
        // addDebugOverlay later projects, with depth as world Z.
        val graph = PathGraph().apply {
            addNode(24, Vector2(-698f, 325f))
            addNode(5, Vector2(-190f, 319f))
            addNode(0, Vector2(-80f, 326f))
            addNode(23, Vector2(10f, 317f))
            addNode(1, Vector2(138f, 317f))
            addNode(21, Vector2(385f, 333f))
            addNode(22, Vector2(850f, 382f))
            addNode(10, Vector2(-220f, 680f))
            addNode(12, Vector2(-265f, 530f))
            addNode(14, Vector2(-305f, 610f))
            addNode(15, Vector2(-300f, 680f))
            addNode(11, Vector2(158f, 680f))
            addNode(29, Vector2(331f, 680f))
            addNode(30, Vector2(450f, 680f))
            addNode(31, Vector2(800f, 680f))
            addNode(32, Vector2(1800f, 680f))
            addNode(13, Vector2(180f, 610f))
            addNode(20, Vector2(150f, 520f))
            addNode(25, Vector2(210f, 520f))
            addNode(26, Vector2(270f, 520f))
                addNode(27, Vector2(0f, 680f))
            addNode(28, Vector2(636f, 616f))
            addNode(9, Vector2(-190f, 455f))
            addNode(2, Vector2(45f, 455f))
            addNode(3, Vector2(109f, 460f))
            addNode(18, Vector2(226f, 435f))
            addNode(7, Vector2(-316f, 505f))
            addNode(8, Vector2(-700f, 670f))

            // Each connect call joins two node ids added above, building the walkable edges
            // between them.
            connect(0, 23)
            connect(23, 1)
            connect(1, 21)
            connect(21, 22)

            connect(0, 2)
            connect(2, 3)
            connect(3, 1)

            connect(24, 5)
            connect(5, 0)

            connect(5, 7)
            connect(7, 8)
            connect(7, 9)

            connect(9, 2)
            connect(3, 18)

            connect(9, 12)

            connect(12, 14)
            connect(14, 15)
            connect(15, 10)
            connect(10, 11)
            connect(11, 29)
            connect(29, 30)
            connect(30, 31)
            connect(31, 32)

            connect(11, 13)
            connect(13, 20)
            connect(20, 3)

            connect(20, 25)
            connect(25, 26)
        }
        // Kept on the landscape so addDebugOverlay can reach the same graph after loading.
        this.pathGraph = graph

        // create and add life layer - the element of the seasonal layer
        lifeLayer = LifeLayer("life")
        lifeLayer.setParallaxDistance(600f)
        seasonBook.add(lifeLayer)

        val birdsLayer = BirdsLayer(600f, "birds", "ground")
        birdsLayer.birdType = "crow"
        birdsLayer.setMaxHeight(125f)
        birdsLayer.setDistance(900f)
        seasonBook.add(birdsLayer)

        // Passed as the pond_water layer's distance and named for its z position among the
        // mountain parts.
        val pondZIndexInMountainsStack = 710f

        // create and add pond_water image layer
        val pondWaterLayer = ImageLayer("pond_water", pondZIndexInMountainsStack)
        lifeLayer.add(pondWaterLayer)

        val grassLayer = GrassLayer()
        lifeLayer.add(grassLayer)

        val groundLayer = GroundLayer("ground", 50f, 700f)
        groundLayer.flat = true
        lifeLayer.add(groundLayer)

        val fenceBackLayer = ImageLayer("fenceBack", 550f)
        lifeLayer.add(fenceBackLayer)

        // The second argument names the pond_water layer created above, and the layer is kept in
        // the balloons field.
        val balloonsLayer = BalloonsLayer("balloons", "pond_water")
        balloonsLayer.setMaxAltitude(672 * linearScale)
        balloonsLayer.setDistance(720f)
        lifeLayer.add(balloonsLayer)
        balloons = balloonsLayer

        val reedsLayer = ReedsLayer(500f)
        lifeLayer.add(reedsLayer)

        val treeLayer = ImageLayer("tree", 510f)
        lifeLayer.add(treeLayer)

        // create and add fenceFront image layer
        val fenceFrontLayer = ImageLayer("fenceFront", 490f)
        lifeLayer.add(fenceFrontLayer)

        val pondBottomLayer = ImageLayer("pond_bottom", 450f)
        lifeLayer.add(pondBottomLayer)

        val pondTopLayer = ImageLayer("pond_top", 450f)
        lifeLayer.add(pondTopLayer)

        // Added to view.rootParts and not to seasonBook, and its season is set directly to summer.
        val foregroundLayer = ForegroundLayer("foreground")
        foregroundLayer.setScale(0.6f)
        foregroundLayer.setOffsetY(-180f)
        foregroundLayer.setOffsetX(150f)
        foregroundLayer.setWidth(900f)
        foregroundLayer.imageName = "landscape/foreground/burdocks"
        foregroundLayer.setParallaxDistance(500f)
        foregroundLayer.setSeason("summer")
        view.rootParts.add(foregroundLayer)
        this.foreground = foregroundLayer

        // Delay and pause are drawn from the ranges 500–628 and 1200–2000.
        val flightPart = FlightPart().apply {
            delayRange = RandomTimer(500f, 628f)
            pauseRange = RandomTimer(1200f, 2000f)
        }
        seasonBook.add(flightPart)

    }

    /**
     * Runs after the base class finishes loading, then adds the debug actors into the life layer's
     * container.
     */
    override fun onLoaded() {
        super.onLoaded()
        if (isDebugEnabled) {
            val debugContainer = lifeLayer.getContainer()
            addDebugOverlay(debugContainer)
        }
    }

    /**
     * Overrides the base camera with offsets scaled by the view's vector scale; at scale 2 these
     * are X = -260 and Z = 1480, with Y at half the view height and a 300×300 size.
     */
    override fun configureCamera() {
        super.configureCamera()

        val view = getView()
        val offset = CameraSettings()
        offset.setOffsetX(-130f * getView().getVectorScale())
        offset.setOffsetY(getView().getHeight() / 2)
        offset.setOffsetZ(740 * getView().getVectorScale())
        offset.setWidth(300f)
        offset.setHeight(300f)
        view.setCamera(offset)
    }

    override fun doPlayChange(play: Boolean) {
        windModel.setPlaying(play)
    }
}
