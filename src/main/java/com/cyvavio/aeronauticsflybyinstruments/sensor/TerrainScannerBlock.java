/*
 * Defines the scanner housing's hit shape and the points where cables attach, for a block that
 * faces one of four horizontal directions and may be mounted upside down. Shapes are drawn facing
 * north and rotated once into a per-facing map. When the block is upside down, the shape is also
 * flipped about the facing axis. Socket lookups run the other way: the requested world face is
 * mapped back into the north-facing frame and a pixel point is chosen there. That point is then
 * rotated and flipped forward again before it is scaled to block units.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.block.CableSocketProvider;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TerrainScannerBlock extends AbstractTerrainScannerBlock implements CableSocketProvider {
	public static final MapCodec<TerrainScannerBlock> CODEC =
			simpleCodec(TerrainScannerBlock::new);

	/**
	 * North-facing housing in pixels: a body filling z 4 to 16, with three shrinking steps out to
	 * the north face at z 0.
	 */
	private static final VoxelShape NORTH_SHAPE = Shapes.or(
			Block.box(0, 0, 4, 16, 16, 16), Block.box(3, 3, 2, 13, 13, 4),
			Block.box(4, 4, 1, 12, 12, 2), Block.box(5, 5, 0, 11, 11, 1))
			.optimize();
	private static final Map<Direction, VoxelShape> SHAPES = shapes(NORTH_SHAPE);

	public TerrainScannerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level,
			BlockPos pos, CollisionContext context) {
		return housingShape(state, SHAPES);
	}

	static Map<Direction, VoxelShape> shapes(VoxelShape north) {
		return Map.of(Direction.NORTH, north,
				Direction.EAST, rotateShape(north, Direction.EAST),
				Direction.SOUTH, rotateShape(north, Direction.SOUTH),
				Direction.WEST, rotateShape(north, Direction.WEST));
	}

	static VoxelShape housingShape(
			BlockState state, Map<Direction, VoxelShape> shapes) {
		// The facing rotation comes from the map, then upside-down housings get a half turn about
		// the facing axis on top of it.
		VoxelShape shape = shapes.get(state.getValue(FACING));
		return state.getValue(UPSIDE_DOWN)
				? invertAroundFacing(shape, state.getValue(FACING)) : shape;
	}

	@Override
	public Vec3 cableSocket(BlockState state, Direction face) {
		return housingSocket(state, face);
	}

	static Vec3 housingSocket(BlockState state, Direction face) {
		Direction facing = state.getValue(FACING);
		// Undo the upside-down flip first: a half turn about the facing axis swaps up with down
		// and swaps the two sides across that axis, while front and back keep their faces.
		Direction localFace = state.getValue(UPSIDE_DOWN)
				? invertFaceAroundFacing(face, facing) : face;
		// Socket points are given in pixels on the north-facing housing and
		// then moved to the actual facing and orientation.
		localFace = toLocalFace(localFace, facing);
		// Side, top and bottom sockets sit at z 10, the middle of the main body's 4 to 16 span;
		// the north socket is on the front tip.
		Vec3 point = switch (localFace) {
			case NORTH -> new Vec3(8.0D, 8.0D, 0.0D);
			case SOUTH -> new Vec3(8.0D, 8.0D, 16.0D);
			case WEST -> new Vec3(0.0D, 8.0D, 10.0D);
			case EAST -> new Vec3(16.0D, 8.0D, 10.0D);
			case DOWN -> new Vec3(8.0D, 0.0D, 10.0D);
			case UP -> new Vec3(8.0D, 16.0D, 10.0D);
		};
		point = transformPoint(point, facing);
		if (state.getValue(UPSIDE_DOWN)) {
			point = invertAroundFacing(point, facing);
		}
		// Example: facing east, face east, upright: the local face is NORTH, point (8, 8, 0)
		// becomes (16, 8, 8) and scales to (1, 0.5, 0.5).
		return point.scale(1.0D / 16.0D);
	}

	private static Direction invertFaceAroundFacing(
			Direction face, Direction facing) {
		if (face.getAxis().isVertical()) {
			return face.getOpposite();
		}
		if (facing.getAxis() == Direction.Axis.Z
				&& face.getAxis() == Direction.Axis.X
				|| facing.getAxis() == Direction.Axis.X
				&& face.getAxis() == Direction.Axis.Z) {
			return face.getOpposite();
		}
		return face;
	}

	private static Direction toLocalFace(
			Direction worldFace, Direction facing) {
		// Turns a world face into the matching face of the north-facing housing, so for each
		// horizontal facing the housing's front maps to NORTH; e.g. for an east facing, EAST turns
		// counter-clockwise to NORTH.
		return switch (facing) {
			case SOUTH -> worldFace.getAxis().isHorizontal()
					? worldFace.getOpposite() : worldFace;
			case WEST -> worldFace.getAxis().isHorizontal()
					? worldFace.getClockWise() : worldFace;
			case EAST -> worldFace.getAxis().isHorizontal()
					? worldFace.getCounterClockWise() : worldFace;
			default -> worldFace;
		};
	}

	private static Vec3 transformPoint(Vec3 point, Direction facing) {
		// Rotates a pixel point from the north frame to the facing with the same mapping as
		// rotateShape, so a north-face point (x, y, 0) lands on the east face as (16, y, x) when
		// facing east.
		return switch (facing) {
			case SOUTH -> new Vec3(
					16.0D - point.x, point.y, 16.0D - point.z);
			case WEST -> new Vec3(point.z, point.y, 16.0D - point.x);
			case EAST -> new Vec3(16.0D - point.z, point.y, point.x);
			default -> point;
		};
	}

	private static Vec3 invertAroundFacing(Vec3 point, Direction facing) {
		return switch (facing) {
			case NORTH, SOUTH -> new Vec3(
					16.0D - point.x, 16.0D - point.y, point.z);
			case WEST, EAST -> new Vec3(
					point.x, 16.0D - point.y, 16.0D - point.z);
			case UP, DOWN -> point;
		};
	}

	private static VoxelShape invertAroundFacing(
			VoxelShape shape, Direction facing) {
		// Flipping a coordinate swaps which bound is smaller, so each new minimum is built from
		// the old maximum.
		return shape.toAabbs().stream().map(box -> switch (facing) {
			case NORTH, SOUTH -> Shapes.box(
					1.0D - box.maxX, 1.0D - box.maxY, box.minZ,
					1.0D - box.minX, 1.0D - box.minY, box.maxZ);
			case WEST, EAST -> Shapes.box(
					box.minX, 1.0D - box.maxY, 1.0D - box.maxZ,
					box.maxX, 1.0D - box.minY, 1.0D - box.minZ);
			case UP, DOWN -> throw new IllegalArgumentException(
					"Expected a horizontal scanner facing");
		}).reduce(Shapes.empty(), Shapes::or).optimize();
	}

	private static VoxelShape rotateShape(
			VoxelShape north, Direction facing) {
		// Quarter and half turns about the vertical axis through the block centre; north doesn't
		// come through here because shapes uses the north shape unchanged.
		return north.toAabbs().stream().map(box -> switch (facing) {
			case SOUTH -> Shapes.box(
					1.0D - box.maxX, box.minY, 1.0D - box.maxZ,
					1.0D - box.minX, box.maxY, 1.0D - box.minZ);
			case WEST -> Shapes.box(
					box.minZ, box.minY, 1.0D - box.maxX,
					box.maxZ, box.maxY, 1.0D - box.minX);
			case EAST -> Shapes.box(
					1.0D - box.maxZ, box.minY, box.minX,
					1.0D - box.minZ, box.maxY, box.maxX);
			default -> throw new IllegalArgumentException(
					"Expected a rotated horizontal facing");
		}).reduce(Shapes.empty(), Shapes::or).optimize();
	}
}
