package beldetia.marvin.io.formats.vmn;

import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.peptide.PeptideReader;
import beldetia.marvin.util.CleanUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.marvin.util.VMNAttributeUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Imports a single VMN record and a corresponding molfile.
 */

public class VMNImport extends MolImportModule {

	private static final String NEWLINE = "\n";

	private static final String TAB = "\t";

	private static final String VMN_ERROR_PREFIX
		= "VMN error";

	private static final String AMN_ERROR_PREFIX
		= "AMN error";

	private static final String ABBREV_GROUP_ERROR_PREFIX
		= "Abbreviated group error";

	private static final String ATTACH_ATOM_KEY
		= "ATTACH_ATOM";

	private static final String ATTACH_BONDTYPE_KEY
		= "ATTACH_BONDTYPE";

	private static final String FRAGID_KEY
		= "FRAGID";

	private static final String ONC_KEY
		= "ONC";

	private static final String GROUPID_KEY
		= "GROUPID";

	private static final String VMN_KEY_PREFIX
		= "VMN_";

	private static final String REPUNIT_KEY_PREFIX
		= "M";

	/**
	 * Two properties stored at each atom handle the representation
	 * of deuterium and tritium substituents. DCOUNT indicates the number of
	 * Deuteriums attached to the atom, and TCOUNT is the number of Tritiums.
	 */

	private static final String DCOUNT_KEY
		= "DCOUNT";

	private static final String TCOUNT_KEY
		= "TCOUNT";

    /** Holds the multiplier attribute of an atom until it is applied. */
    private static final String MULTIPLIER_KEY
        = "MULTIPLIER";

	private static final int ATTACH_ATOM_KEY_LENGTH
		= ATTACH_ATOM_KEY.length();

	private static final int VMN_KEY_PREFIX_LENGTH
		= VMN_KEY_PREFIX.length();

	/**
	 * ATTACHMENT_PLACEHOLDER_ATOM encodes an unknown Rgroup attachment.
	 * In cases where the correct parent atom and bond type cannot be
	 * determined, attachments are addressed to this placeholder.
	 */

	private static final MolAtom ATTACHMENT_PLACEHOLDER_ATOM
		= new MolAtom( 131 );

	private static final String RLIGAND_KEY
		= "RLIGAND";


	/**
	 * Bond length factor.
	 */

	private static final double BOND_LENGTH_FACTOR = 1.2;

	/**
	 * Scale factors for converting VMN coordinates into molfile coordinates.
	 */

	private static final double X_SCALE
		= 0.08222399999999999;

	private static final double Y_SCALE
		= 0.06615599999999999;


	private static final Logger LOGGER
		= Logger.getLogger( VMNImport.class.getName() );


	private static AbbrevGroupStorage abbrevGroupStorage
		= null;

	private static final String ABBREV_GROUP_FILE
		= "vmn.abbrevgroup";


	private VMNRecord vmnRecord
		= null;

	/**
	 * So far used only for informative purposes (logging).
	 */

	private String molfileName
		= null;

	/**
	 * Performs peptide Sgroup composition
	 */

	private static volatile PeptideReader peptideReader
		= new PeptideReader();


	/**
	 * groupAtoms[i] contains the atoms of group i.
	 */

	private MolAtom[][] groupAtoms
		= null;

	/**
	 * groupMolecules[i] contains the molecule holding the atoms of group i.
	 */

	private Molecule[] groupMolecules
		= null;

	/**
	 * Correction environment.
	 */

	private final VMNCorrector corrector
		= new VMNCorrector();

	/**
	 * Option for importing VMN without correction.
	 */

	private boolean correctionEnabled
		= true;

	/**
	 * Stores information about pending Rgroup attachments, including the
	 * atom to be attached, the R-ligand and the attachment order.
	 */

	ArrayList pendingAttachments
		= new ArrayList();

	/**
	 * Encapsulates the data of an Rgroup attachment.
	 */

	private static class RGroupAttachment {

		/**
		 * The atom to be attached.
		 */

		MolAtom atom
			= null;

		/**
		 * The R-ligand.
		 */

		MolAtom target
			= null;

		/**
		 * Specified in the CTAB. Used for looking up the
		 * R-ligand bond at the attachment atom.
		 */

		int ligandOrder
			= 0;

		/**
		 * The attachment bond type specified in the CTAB.
		 */

		int bondType
			= 0;

		RGroupAttachment( MolAtom atom, MolAtom target, int ligandOrder, int bondType ) {

			this.atom = atom;
			this.target = target;
			this.ligandOrder = ligandOrder;
			this.bondType = bondType;

        }

		public String toString() {

			RgMolecule parentMol = null;

			// The walk goes up the parent chain because the atom may sit in an Rgroup member whose
			// direct parent is not the RgMolecule.
			for ( MoleculeGraph p = atom.getParent(); p != null; p = p.getParent() ) {

				if ( p instanceof RgMolecule ) {

					parentMol = (RgMolecule)p;

					break;
                }

            }

			if ( parentMol != null ) {

				int atomRgroupId
					= parentMol.rgroupIdOf( atom );

				// An Rgroup id of -1 is printed as "scaffold".
				int targetRgroupId
					= parentMol.rgroupIdOf( target );

				return
					"atom "
						+ atom
						+ " in R"
						+ atomRgroupId
						+ " attached to: atom "
						+ target
						+ " in "
						+ ( targetRgroupId == -1 ? "scaffold" : "R" + targetRgroupId );
            }
			else {

				return
					""
						+ atom
						+ " attached to: "
						+ target;
            }

        }

    }


	public static Level getLoggingLevel() {

		return LOGGER.getLevel();
    }


	public static void setLoggingLevel( Level level ) {

		LOGGER.setLevel( level );
    }


	/**
	 * Initializes the importer with a VMN record and a molfile name.
	 *
	 * @param vmnRecord vmn record
	 * @param molfile the molfile name, used for logging
	 */

	public void initMolImport( MRecord vmnRecord, String molfile )
		throws IOException {

		this.vmnRecord
			= (VMNRecord)vmnRecord;

		this.molfileName
			= molfile;

    }

	public void initMolImport( MolInputStream input )
		throws IOException {

	}


	/**
	 * The option string may contain the letter o, which disables
	 * the correction of the imported molecule.
	 */
	public void setOptions( String opt ) {

		// Any "o" anywhere in the string disables correction, so "xo" does too. A null option
		// string keeps correction enabled.
		correctionEnabled
			= opt == null || opt.indexOf( "o" ) == -1;
    }

	/**
	 * Imports the molecular data.
	 *
	 * @return true
	 * @throws MolFormatException invalid data.
	 * @throws IOException read error.
	 */

	public boolean readMol( Molecule mol )
		throws MolFormatException, IOException {


		try {

			// Checked exceptions and runtime exceptions from the whole import are rethrown as
			// MolFormatException. Errors such as failed assertions pass through unchanged.
			return importMolecule( mol );

        }
		catch ( Exception e ) {

			LOGGER.throwing( "VMNImport", "readMol", e );

			throw
				new MolFormatException(
					"VMN import failed: " + e.getMessage(),
					e );

        }

    }


	private boolean importMolecule( Molecule mol )
		throws MolFormatException, IOException {


		/* ----------------------------------------------------------------
          Debug logging if enabled.
          ----------------------------------------------------------------
        */

		LOGGER.fine( "molfile: " + molfileName + "    molname: " + vmnRecord.molID );

		if ( LOGGER.isLoggable( Level.FINEST ) ) {

			LOGGER.finest( vmnRecord.toString() );
        }

		/* ----------------------------------------------------------------
          Copy the atom attributes of the record onto its atoms.
          ----------------------------------------------------------------
		*/

		applyAtomAttributes();


		/* ----------------------------------------------------------------
          Initialize molecule object.
          ----------------------------------------------------------------
        */

		mol.clearForImport( "vmn" );

		mol.setName( vmnRecord.molID );


		/* ----------------------------------------------------------------
          Turn off valence checking, this is restored later.
          ----------------------------------------------------------------
		*/

		mol.setValenceCheckState( MoleculeGraph.ValenceCheckState.OFF ) ;


		/* ----------------------------------------------------------------
          Initialize internal data structures for creating atoms and bonds.
          ----------------------------------------------------------------
		*/

		int atomGroupCount
			= maxGroupId() + 1;

		// Both arrays are indexed directly by group id, so they are sized maxGroupId() + 1. Ids
		// that do not occur leave null entries.
		groupAtoms
			= new MolAtom[ atomGroupCount ][];

		groupMolecules
			= new Molecule[ atomGroupCount ];

		// buildGroups reads atom attributes through getAttribute, so applyAtomAttributes must
		// already have run.
		buildGroups( mol );

		mol.setGUIContracted( false );

		if ( mol instanceof RgMolecule ) {

			// Attachments are scheduled while the group molecules still exist. attachRgroups then
			// needs the members in place to look up their parent ligands.
			addRgroupMembers( (RgMolecule)mol );

			attachRgroups( (RgMolecule)mol );
        }

		mol.setGUIContracted( true );

		// Position variations use groupAtoms[0], which holds the scaffold atoms in CTAB order.
		addPositionVariations( mol );

		/* ----------------------------------------------------------------
          Arrange the components of the molecule.
          ----------------------------------------------------------------
		*/

		CleanUtil.arrangeComponents( mol );

		/* ----------------------------------------------------------------
          Apply multipliers
          ----------------------------------------------------------------
		*/

		applyMultipliers( mol );

		/* ----------------------------------------------------------------
          Apply repeating units, encoded by properties at each atoms.
          ----------------------------------------------------------------
		*/

		applyRepeatingUnits( mol );

		/* ----------------------------------------------------------------
          Add repeating unit Sgroups for moieties whose count range
		  differs from 1-1.
          ----------------------------------------------------------------
		*/

		addMoietySgroups( mol );


		/* ----------------------------------------------------------------
          Clean up properties which are used only for internal purposes,
		  after which they are invalid.
          ----------------------------------------------------------------
		*/

		clearAttachmentProps( mol );


		/* ----------------------------------------------------------------
          Disable GUI contraction.
          ----------------------------------------------------------------
		*/

		mol.setGUIContracted( false );


		/* ----------------------------------------------------------------
          Perform atom-level correction of suspicious conditions.
          ----------------------------------------------------------------
		*/

		if ( correctionEnabled ) {

			// The correction runs while valence checking is still off. The full check below then
			// sees the corrected molecule.
			corrector.correct( mol );
        }


		/* ----------------------------------------------------------------
          Restore valence checking
          ----------------------------------------------------------------
		*/

		mol.setValenceCheckState( MoleculeGraph.ValenceCheckState.FULL );

		mol.valenceCheck();

		/* ----------------------------------------------------------------
          Log properties stored for each atom
          ----------------------------------------------------------------
		*/

		if ( LOGGER.isLoggable( Level.FINEST ) ) {

			logAllAtomProperties( mol );
        }


		return true;
    }


	/**
	 * Attaches all Rgroups to the scaffold according to the attachment
	 * information associated with each candidate atom.
	 */

	private void attachRgroups( RgMolecule parentMol )
		throws MolFormatException {

		// Address components flat.

		boolean wasContracted
			= parentMol.isGUIContracted();

		parentMol.setGUIContracted( false );

		StaticRgMoleculeUtil util
			= new StaticRgMoleculeUtil( parentMol );

		MoleculeGraph unionGraph
			= parentMol.getGraphUnion();


		// Attachments are retried in passes because one pass can create the state a later one
		// needs. An attachment point added to a G atom gets RLIGAND, and findBondBetween can then
		// reach the target indirectly. The loop ends when the list is empty or a pass makes no
		// progress.
		while ( ! pendingAttachments.isEmpty() ) {

			int attachmentCount
				= pendingAttachments.size();

			// The loop walks backwards so that remove(i) shifts only entries that were already
			// visited in this pass.
			for ( int i = attachmentCount - 1; i >= 0; --i ) {

				RGroupAttachment attachment
					= (RGroupAttachment)pendingAttachments.get( i );


				/* ------------------------------------------------------------
                  If the attachment atom is in a Sgroup, then use
                  the first legal and free attachment atom of the group
                  as proxy attachment atom.
                  ------------------------------------------------------------
				*/

				MolAtom attachAtom
					= attachment.atom;

				if ( attachAtom instanceof SgroupAtom ) {

					SgroupAtom superatom
						= (SgroupAtom)attachAtom;

					attachAtom
						= firstFreeAttachAtom( superatom );

					// If no legal attach atom has a free Rgroup attachment left, the attachment is
					// dropped with a severe log entry instead of being retried.
					if ( attachAtom == null ) {

						LOGGER.severe(
							VMN_ERROR_PREFIX
							+ NEWLINE
 							+ "No free Sgroup attachment for: "
							+ superatom
							+ " in R"
							+ parentMol.rgroupIdOf( superatom.getSgroup().getAtom( 0 ) ) );

						pendingAttachments.remove( i );

						continue;
                    }

                }


				/* ------------------------------------------------------------
                  Select the parent's ligand atom (i.e. the atom having
                  this group as R-atom in the parent). It must exist.
                  ------------------------------------------------------------
				*/

				assert attachAtom.getParent() != null : attachAtom;

				int memberIndex
					= unionGraph.indexOf( attachAtom );

				// Only the first parent index is used when a member has several parents.
				MolAtom parentLigand
					= unionGraph.getAtom( util.getParentIndexes( memberIndex ).get( 0 ) );

				assert parentLigand != null;


				/* ------------------------------------------------------------
                  Select the atom to be attached to.
                  ------------------------------------------------------------
				*/

				MolAtom target
					= attachment.target;

				assert target != null;


				int ligandOrder
					= attachment.ligandOrder;

				int attachBondType
					= attachment.bondType;

				/* ------------------------------------------------------------
                  Attempt to complete the R-group attachment.
                  ------------------------------------------------------------
				*/

				if ( target == ATTACHMENT_PLACEHOLDER_ATOM ) {

					/* ------------------------------------------------------------
                      The attachment atom has no known parent ligand: add the
					  attachment point with the bond type read from the CTAB.
                      ------------------------------------------------------------
					*/

					MolImportUtil.addCleanedRgroupAttachmentPoint(
						attachAtom,
						ligandOrder,
						attachBondType );

					pendingAttachments.remove( i );

                }
				else {

					/* ------------------------------------------------------------
                      Select the parent ligand bond which leads to the R-ligand,
					  either directly or through an attachment point carrying
					  the R-ligand as property.
                      ------------------------------------------------------------
					*/

					MolBond candidateBond
						= findBondBetween( parentLigand, target );

					/* ------------------------------------------------------------
                      If the parent ligand does not have a bond to the R-ligand,
					  then do nothing in this pass.
                      ------------------------------------------------------------
					*/

					if ( candidateBond != null ) {

						// The attachment is completed only when the parent ligand accepts this
						// order for the bond partner. Otherwise it stays pending and is retried in
						// the next pass.
						if ( parentLigand.setLigandOrder( ligandOrder, candidateBond.getOtherAtom( parentLigand ) ) ) {

							/* ------------------------------------------------------------
                              Check the data we read from the attachment.
                              ------------------------------------------------------------
							*/

							int ligandBondType
								= candidateBond.getType();

							// A bond type of 0 means none was given, or the code was unknown to
							// toBondType. The R-ligand bond type is used instead. When a given
							// type disagrees with the R-ligand bond, the R-ligand bond type also
							// wins.
							if ( attachBondType == 0 ) {

								attachBondType = ligandBondType;

                            }
							else {

								if ( attachBondType != ligandBondType ) {

									LOGGER.warning(
										VMN_ERROR_PREFIX
										+ NEWLINE
										+ "Incompatible attachment bond types: "
										+ NEWLINE
										+ "attachment: "
										+ attachBondType
										+ " R-ligand: "
										+ ligandBondType
										+ NEWLINE
										+ "setting R-ligand bond type for attachment" );

									attachBondType = ligandBondType;

                                }

                            }


							MolAtom attachmentPoint
								= MolImportUtil.addCleanedRgroupAttachmentPoint( attachAtom,
																		   ligandOrder,
																		   attachBondType );

							/* ------------------------------------------------------------
                              Set the R-ligand as property of attachment points
							  of R-atoms, so that later attachments can find it.
                              ------------------------------------------------------------
							*/

							if ( ( attachAtom.getAtno() == 134 ) ) {

								attachmentPoint.putProperty( RLIGAND_KEY, target );

							}


							pendingAttachments.remove( i );

						}


					}


				}


			}


			/* ------------------------------------------------------------
              If nothing could be attached during this pass, then log
			  the problematic attachments and stop.
              ------------------------------------------------------------
			*/

			if ( attachmentCount == pendingAttachments.size() ) {

				// The entries left in the list are not attached. Their toString output goes into
				// the warning.
				LOGGER.warning(
					VMN_ERROR_PREFIX
					+ NEWLINE
					+ "molfile: "
					+ molfileName
					+ " molname: "
					+ vmnRecord.molID
					+ NEWLINE
					+ "Number of problematic attachments: "
					+ attachmentCount
					+ NEWLINE
					+ "Problematic attachments: "
					+ pendingAttachments );

				// Nothing changed in this pass, so further passes would repeat the same result.
				break;

            }


        }


		/* ------------------------------------------------------------
          Clean up the R-ligand properties.
          ------------------------------------------------------------
		*/

		MoleculeGraph molUnion
			= parentMol.getGraphUnion();

		int unionAtomCount
			= molUnion.getAtomCount();

		for ( int i = unionAtomCount - 1; i >= 0; --i ) {

			MolAtom unionAtom
				= molUnion.getAtom( i );

			// RLIGAND is removed only from atoms with atomic number 138 after all passes.
			// Attachments resolved in later passes may still read it until then.
			if ( unionAtom.getAtno() == 138 ) {

				unionAtom.removeProperty( RLIGAND_KEY );
            }

        }


		// The contraction state from before the call is restored, since the caller toggles it
		// around this method.
		parentMol.setGUIContracted( wasContracted );

    }

	/**
     * Returns the first free attachment atom of the given superatom suitable
     * to connect to an R-group.
     *
     * @param superatom the superatom.
     * @return the first attachment atom, free for Rgroup attachment.
     */

	private static MolAtom firstFreeAttachAtom( SgroupAtom superatom ) {

		SuperatomSgroup sgroup
			= superatom.getSgroup();

		for ( MolAtom atom : sgroup.getLegalAttachAtoms() ) {

			if ( MolImportUtil.getFreeRgroupAttachmentCount( atom, sgroup ) > 0 ) {

				return atom;
            }

        }


		return null;

    }


	/**
	 * Returns the bond connecting the two atoms, either directly or
	 * through an atom carrying atom2 as its RLIGAND property.
     *
	 * @param atom1 the first atom.
	 * @param atom2 the second atom.
	 * @return the bond connecting the two atoms, null if not found.
	 */

	private static MolBond findBondBetween( MolAtom atom1, MolAtom atom2 ) {

		/* ----------------------------------------------------------------
          Return the bond if a direct bond is present.
          ----------------------------------------------------------------
		*/

		MolBond directBond
			= atom1.getBondTo( atom2 );

		if ( directBond != null ) {

			return directBond;
        }


		/* ----------------------------------------------------------------
          Look for indirect bonds through a neighbor whose RLIGAND
		  property is atom2.
          ----------------------------------------------------------------
		*/

		int bondCount
			= atom1.getBondCount();

		for ( int i = bondCount - 1; i >= 0; --i ) {

			MolBond bond
				= atom1.getBond( i );

			MolAtom bondedAtom
				= bond.getOtherAtom( atom1 );

			// The comparison is by reference. The match must be the very atom object that was
			// stored as RLIGAND.
			if ( bondedAtom.getProperty( RLIGAND_KEY ) == atom2 ) {

				return bond;

            }

        }


		return null;

    }


	/**
	 * Clears properties used internally by the VMN import:
	 * FRAGID, GROUPID and ONC.
	 */

	private static void clearAttachmentProps( Molecule mol ) {

		MoleculeGraph molUnion
			= mol.getGraphUnion();

		int unionAtomCount
			= molUnion.getAtomCount();

		for ( int i = unionAtomCount - 1; i >= 0; --i ) {

			MolAtom atom
				= molUnion.getAtom( i );

			atom.setQProp( FRAGID_KEY, null );
			atom.setQProp( GROUPID_KEY, null );
			atom.setQProp( ONC_KEY, null );

        }

    }


	/**
	 * Applies atom attributes to atoms.
	 */

	private void applyAtomAttributes() {

		int atomAttributeCount
			= vmnRecord.atomAttributes.length;

		for ( int i = 0; i < atomAttributeCount; ++i ) {

			VMNRecord.AtomAttribute attr
				= vmnRecord.atomAttributes[ i ];

			// attr.group is a position in the groups array, not a group id. The valid range is 0
			// to length - 1.
			if ( attr.group < 0 || attr.group >= vmnRecord.groups.length ) {

				LOGGER.warning(
					VMN_ERROR_PREFIX
					+ NEWLINE
					+ "Skipping atom attribute for non-existing group: "
					+ attr.group
					+ NEWLINE
					+ "attribute:"
					+ NEWLINE
					+ attr );


				continue;
            }

			// attr.atom counts from 1. A value of 0 or one above the atom count is skipped with a
			// warning.
			if ( attr.atom <= 0 || attr.atom > vmnRecord.groups[ attr.group ].atoms.length ) {

				LOGGER.warning(
					VMN_ERROR_PREFIX
					+ NEWLINE
					+ "Skipping atom attribute for non-existing atom: "
					+ attr.atom
					+ " in group: "
					+ attr.group
					+ NEWLINE
					+ "attribute:"
					+ NEWLINE
					+ attr );


				continue;

            }

			vmnRecord.groups[ attr.group ].atoms[ attr.atom - 1 ].addAttribute( attr.type, attr.value );

        }

    }


	/**
	 * Returns the maximum group ID occurring in this record.
	 *
	 * @return the maximum group ID.
	 */

	private int maxGroupId() {

		int maxGroupId
			= 0;

		VMNRecord.Group [] groups
			= vmnRecord.groups;

		int groupCount
			= groups.length;

		for ( int i = 0; i < groupCount; ++i ) {

			maxGroupId
				= Math.max( groups[ i ].id, maxGroupId );

        }

		return maxGroupId;

    }


	/**
	 * Builds the atoms and bonds of all groups.
	 */

	private void buildGroups( Molecule mol )
		throws IOException {

		/* ----------------------------------------------------------------
          Log the connection table of this VMN record if FINER logging
		  is enabled.
          ----------------------------------------------------------------
		*/

		if ( LOGGER.isLoggable( Level.FINER ) ) {

			logConnectionTable( vmnRecord );
        }


		/* ----------------------------------------------------------------
          Check if importing a single fragment.
          ----------------------------------------------------------------
		*/

		if ( vmnRecord.groups.length == 1 && vmnRecord.groups[ 0 ].id == 0 ) {

			// A record with a single group of id 0 needs no Rgroups, so any Molecule can receive
			// it.
			buildGroupAtoms( mol, vmnRecord.groups[ 0 ] );

			addGroupBonds( vmnRecord.groups[ 0 ] );

			addDeuteriumTritium( mol );

        }
		else {

			/* ----------------------------------------------------------------
              Multiple groups must be imported into an RgMolecule.
              ----------------------------------------------------------------
			*/

			if ( !( mol instanceof RgMolecule ) ) {

				// Several groups need Rgroup support, which only RgMolecule provides. createMol
				// returns one for this reason.
				throw new MolFormatException( "Rgroups can only be added to an RgMolecule." );
            }

			RgMolecule rgMol
				= (RgMolecule)mol;

			int groupCount
				= vmnRecord.groups.length;

			/* ---------------------------------------------------------------
              Build the atoms of each group, without adding Rgroups to the scaffold.
              ---------------------------------------------------------------
			*/

			for ( int i = 0; i < groupCount; ++i ) {

				VMNRecord.Group group
					= vmnRecord.groups[ i ];

				if ( group.id == 0 ) {

					buildGroupAtoms( rgMol, group );

                }
				else {

					// Rgroups get their own molecule, which is later split into member fragments.
					// Only group 0 is built directly into the target molecule.
					createGroupMolecule( group );
                }

            }

			/* ---------------------------------------------------------------
              Add bonds and substituents after all atoms are in place.
              ---------------------------------------------------------------
			*/

			for ( int i = 0; i < groupCount; ++i ) {

				VMNRecord.Group group
					= vmnRecord.groups[ i ];

				addGroupBonds( group );

				// Deuterium and tritium are added after bonds because their placement depends on
				// the bonds already at the atom. For group 0, groupMolecules holds the target
				// molecule itself.
				addDeuteriumTritium( groupMolecules[ group.id ] );

            }


        }


    }


	/**
	 * Schedules the attachments of each Rgroup and adds its fragments
	 * as Rgroup members.
	 */

	private void addRgroupMembers( RgMolecule mol )
		throws IOException {


		int groupCount
			= vmnRecord.groups.length;

		for ( int i = 0; i < groupCount; ++i ) {

			VMNRecord.Group group = vmnRecord.groups[ i ];

			if ( group.id != 0 ) {

				// This must run before addRgroupFragments. That method splits the group molecule
				// into fragments and clears groupMolecules[group.id], which attachGroupPoints
				// still reads.
				attachGroupPoints( mol, group );

				addRgroupFragments( mol, group.id );

            }

        }

    }


	/**
	 * Builds all atoms of a group and adds them to the given molecule.
	 *
	 * @param mol the molecule receiving the atoms.
	 * @param group the group to be created.
	 */

	private void buildGroupAtoms( Molecule mol, VMNRecord.Group group ) {


		MolAtom [] atoms
			= new MolAtom[ group.atoms.length ];

		int atomCount
			= group.atoms.length;

		for ( int i = 0; i < atomCount; ++i ) {

			atoms[ i ]
				= createAtom( mol, group.atoms[ i ] );

			applyAtomProperties( mol, atoms[ i ], group.atoms[ i ], group.id );

        }


		groupAtoms[ group.id ]
			= atoms;

		groupMolecules[ group.id ]
			= mol;

    }


	/**
	 * Creates a separate molecule for a group and builds its atoms.
	 *
	 * @param group the group record to be created.
	 */

	private void createGroupMolecule( VMNRecord.Group group ) {

		Molecule submol
			= new Molecule();

		submol.clearForImport( "vmn" );

		buildGroupAtoms( submol, group );

    }


	/**
	 * Adds bonds which connect the atoms of this group.
	 * The atoms must be created before calling this method.
	 *
	 * @param group the group for which to add bonds.
	 * The atoms of the group must have been created.
	 */

	private void addGroupBonds( VMNRecord.Group group )
		throws MolFormatException {

		ArrayList aromaticBonds
			= new ArrayList();

		Molecule groupMolecule
			= groupMolecules[ group.id ];

		MolAtom [] groupAtoms
			= this.groupAtoms[ group.id ];

		for ( int i = 0; i < group.atoms.length; ++i ) {

			VMNRecord.Atom atm
				= group.atoms[ i ];

			// The group's atom array has one entry per record atom, which createAtom fills in
			// order.
			if ( i < 0 || i >= groupAtoms.length ) {

				throw new MolFormatException( "Invalid group atom index in R" + group.id + ": " + i );
            }


			MolAtom atom
				= groupAtoms[ i ];

			for ( int j = 0; j < atm.bonds.length; ++j ) {

				VMNRecord.Bond bnd
					= atm.bonds[ j ];

				int neiborIndex
					= bnd.ligand - 1;

				// Every bond is listed under both of its atoms. Creating it only from the
				// lower-indexed atom adds each bond exactly once. Ligand 0, which is an attachment
				// entry, gives index -1 and is skipped here as well.
				if ( neiborIndex < 0 || neiborIndex <= i ) {

					continue;
                }

				if ( neiborIndex < 0 || neiborIndex >= groupAtoms.length ) {

					throw new MolFormatException( "Invalid group atom index in R" + group.id + ": " + neiborIndex );
                }


				MolAtom neibor
					= groupAtoms[ neiborIndex ];

				MolBond vmnBond
					= new MolBond( atom, neibor );

				groupMolecule.add( vmnBond );


				int bondType
					= toBondType( bnd.type );

				// Bonds of type 4 are typed only after every bond of the group exists. Until then
				// they keep the default type of a new MolBond.
				if ( bondType == 4 ) {

					aromaticBonds.add( vmnBond );
                }
				else {

					vmnBond.setType( bondType );
                }

				// flipped is true when the bond's atoms keep the CTAB order in the molecule.
				// bondFlags uses it to decide which of the two mirrored stereo values applies.
				boolean flipped
					= groupMolecule.indexOf( atom ) < groupMolecule.indexOf( neibor );

				// Only the bits in mask 48 are written, so the other bond flags are left
				// unchanged.
				vmnBond.setFlags(
					bondFlags( bnd.stereo, flipped ),
					48 );

            }

        }


		/* ----------------------------------------------------------------
          Set the type of the collected bonds after all bonds are in place.
          ----------------------------------------------------------------
		*/

		int aromaticCount
			= aromaticBonds.size();

		for ( int i = 0; i < aromaticCount; ++i ) {

			MolBond aromaticBond
				= (MolBond)aromaticBonds.get( i );

			aromaticBond.setType( 4 );

        }


    }


	/**
	 * Schedules the attachments of the specified group to its parent.
	 * The atoms and bonds must have added before calling this method.
	 *
	 * @param scaffold the scaffold molecule.
	 * @param group the group to be attached.
	 * The atoms of the group must have been created.
	 */

	private void attachGroupPoints( RgMolecule scaffold, VMNRecord.Group group )
		throws MolFormatException {

		Molecule groupMolecule
			= groupMolecules[ group.id ];

		// Component ids are indexed by atom position in groupMolecule. This is valid only while
		// the group is still a single molecule, before addRgroupFragments splits it.
		int [] fragIds
			= groupMolecule.findComponentIds();

		for ( int i = groupMolecule.getAtomCount() - 1; i >= 0; --i ) {

			MolAtom atom
				= groupMolecule.getAtom( i );

			// FRAGID lets findGroupConnection tell which fragment a connection row's child atom
			// belongs to.
			atom.setQProp( FRAGID_KEY, fragIds[ i ] );

        }


		/* ----------------------------------------------------------------
          Check for duplicate attachments using a bit set keyed by the
		  connection index and the attachment order.
          ----------------------------------------------------------------
		*/

		BitSet atoncBits
			= new BitSet();

		MolAtom [] groupAtoms
			= this.groupAtoms[ group.id ];

		for ( int i = 0; i < group.atoms.length; ++i ) {

			VMNRecord.Atom atm
				= group.atoms[ i ];


			MolAtom atom
				= groupAtoms[ i ];

			for ( int j = 0; j < atm.bonds.length; ++j ) {

				VMNRecord.Bond bond
					= atm.bonds[ j ];

				// A ligand of 0 marks an attachment to the parent rather than a bond inside the
				// group.
				if ( bond.ligand == 0 ) {

					int order
						= decodeAttachmentOrder( bond.type );

					int attachmentBondType
						= toBondType( decodeBondMask( bond.type ) );


					/* ----------------------------------------------------------------
                      Find the connection table entry of this fragment.
                      ----------------------------------------------------------------
					*/

					int child
						= group.id;

					int fragID
						= atom.getQPropAsInt( FRAGID_KEY );

					// The result is -1 when the group has no rows, or when no row's child atom
					// lies in this fragment. attachToParent then uses the placeholder.
					int g0
						= findGroupConnection( child, fragID );

					String childLabel
						= "R" + child;

					String molRef
						= "Molecule name: "
							+ scaffold.getName()
							+ " molfile: "
							+ molfileName;

					// Duplicates are only checked for resolved rows. An unresolved row (g0 = -1)
					// never takes part.
					if ( g0 >= 0 && order >= 0 ) {

						// The bit index combines the connection row and the order. For example, g0
						// = 3 and order = 2 give bit 32. The set is rebuilt for each group, so
						// only repeats inside one group are reported.
						int atoncKey
							= 10 * g0 + order;

						if ( atoncBits.get( atoncKey ) ) {

							LOGGER.severe(
								molRef
								+ " - duplicate attachment (2 attachments with order " + order + ") in group "
								+ childLabel );

                        }
						else {

							atoncBits.set( atoncKey );

                        }

                    }

					// ONC must be set before attachToParent, because addRgroupAttachment reads the
					// order back from this property.
					atom.setQProp( ONC_KEY, order );

					atom.setQProp( GROUPID_KEY, group.id );

					attachToParent( atom, group.id, g0, order, attachmentBondType );

                }

            }

        }

    }   


	/**
	 * Schedules an atom to be attached to the parent's ligand atom.
	 *
	 * @param atom the atom to be attached to the parent's ligand.
	 * @param groupID the group from which the attachment originates.
	 * @param g0 the index of the first fragment of groupID in the connection table.
	 * @param onc the parent's ligand order as an integer.
	 * @param attachmentBondType the bond type of the attachment.
	 */

	private void attachToParent( MolAtom atom, int groupID, int g0, int onc,
								 int attachmentBondType )
		throws MolFormatException {


		/* ----------------------------------------------------------------
          Without a connection table entry the attachment is addressed
		  to the placeholder atom.
          ----------------------------------------------------------------
		*/

		if ( g0 == -1 ) {

			LOGGER.warning(
				VMN_ERROR_PREFIX
				+ NEWLINE
				+ "molfile: "
				+ molfileName
				+ " molname: "
				+ vmnRecord.molID
				+ NEWLINE
				+ "groupID="
				+ groupID
				+ " onc="
				+ onc
				+ " - attachment point without parent R-atom ligand" // has no entry in VMN connection table
				+ NEWLINE
				+ "setting unknown attachment parent" );

			addRgroupAttachment( atom,
								 ATTACHMENT_PLACEHOLDER_ATOM,
								 attachmentBondType,
								 groupID );

			return;

        }


		/* ----------------------------------------------------------------
          Determine the parent's ligand atom and check that it is in range.
          ----------------------------------------------------------------
		*/

		VMNRecord.GroupConnection conn
			= vmnRecord.groupConnections[ g0 + onc - 1 ];

		// The row read above is g0 + onc - 1 because onc counts from 1. For example, g0 = 4 and
		// onc = 2 read row 5 of the connection table.
		if ( LOGGER.isLoggable( Level.FINER ) ) {

			LOGGER.finer(
				  "groupID=" + groupID + " g0=" + g0 + " onc=" + onc + NEWLINE
				+ "conn.child=" + conn.child + " conn.childAtom=" + conn.childAtom + NEWLINE
				+ "conn.parent=" + conn.parent + " conn.parentAtom=" + conn.parentAtom );

        }


		/* ----------------------------------------------------------------
          Use the placeholder if the connection record has an
		  inappropriate group ID.
          ----------------------------------------------------------------
		*/

		if ( conn.child != groupID ) {

			LOGGER.warning(
				VMN_ERROR_PREFIX
				+ NEWLINE
				+ "molfile: "
				+ molfileName
				+ " molname: "
				+ vmnRecord.molID
				+ NEWLINE
				+ "groupID="
				+ groupID
				+ " g0="
				+ g0
				+ " onc="
				+ onc
				+ " - inconsistent attachment data: conn.child ("
				+ conn.child
				+ ") != groupID ("
				+ groupID
				+ ")"
				+ NEWLINE
				+ "setting unknown attachment parent" );

			addRgroupAttachment( atom,
								 ATTACHMENT_PLACEHOLDER_ATOM,
								 attachmentBondType,
								 groupID );

			return;

        }


		int parentGroup
			= conn.parent;

		int parentId
			= conn.parentAtom;

		if ( parentId > 0 ) {

			// parentId counts from 1. The array index used below is therefore parentId - 1, and
			// the highest legal value is the length of the array.
			if ( parentId > groupAtoms[ parentGroup ].length ) {

				throw new MolFormatException( "groupID=" + groupID + " parent ligandID=" + parentId + " is out of range "
					+ "[0.." + groupAtoms[ parentGroup ].length + "]" );
            }


			addRgroupAttachment( atom,
								 groupAtoms[ parentGroup ][ parentId - 1 ],
								 attachmentBondType,
								 groupID );

        }
		else if ( parentId < 0 ) {

			// A negative parent atom sends the lookup up one level. The lookup restarts at the
			// parent group's first row, with the negated value as the order. The chain ends at
			// group 0, which has no rows, so findFirstConnection returns -1 and the placeholder
			// branch is taken.
			LOGGER.finest( "groupID=" + groupID + " - redirecting to parent table, parentID=" + parentGroup );

			/* ----------------------------------------------------------------
              Redirect to the parent group's connections, starting from
			  its first connection table entry.
              ----------------------------------------------------------------
			*/

			attachToParent( atom,
							parentGroup,
							findFirstConnection( parentGroup ),
							-parentId,
							attachmentBondType );

        }
		else {

			/* ----------------------------------------------------------------
              Parent ligand ID 0, possibly a multicenter attachment.
              ----------------------------------------------------------------
			*/

			LOGGER.warning(
				"molfile: "
				+ molfileName
				+ " molname: "
				+ vmnRecord.molID
				+ NEWLINE
				+ "groupID="
				+ groupID
				+ " g0="
				+ g0
				+ " onc="
				+ onc
				+ NEWLINE
				+ "parent ligand ID is 0, possibly multicenter" );

			// A parent atom id of 0 gives no target, so the placeholder is used. The attachment
			// point still gets the CTAB bond type.
			addRgroupAttachment( atom,
								 ATTACHMENT_PLACEHOLDER_ATOM,
								 attachmentBondType,
								 groupID );

		}


	}


	private void addRgroupAttachment( MolAtom atom, MolAtom parentLigand,
									  int attachmentBondType, int groupID ) {

		// The stored order is always the atom's own ONC value. The onc argument of a redirected
		// attachToParent call never reaches the pending attachment.
		int onc
			= atom.getQPropAsInt( ONC_KEY );


		if ( parentLigand instanceof SgroupAtom ) {

			SgroupAtom superatom
				= (SgroupAtom)parentLigand;

			// A superatom cannot be the target itself. It is replaced by the outer atom of the
			// first crossing bond whose atom belongs to this Rgroup. If no such bond exists, the
			// result is null.
			parentLigand = findAttachAtomByRgroup( superatom.getSgroup(), groupID );

			assert parentLigand != null : "null attachment atom";

        }


		pendingAttachments.add(
			new RGroupAttachment( atom,
								  parentLigand,
								  onc,
								  attachmentBondType ) );


		// These properties are written only at FINER. logAtomProperties reads them back when
		// FINEST logging is on, which implies FINER.
		if ( LOGGER.isLoggable( Level.FINER ) ) {

			atom.setQProp( ATTACH_ATOM_KEY + onc, parentLigand );
			atom.setQProp( ATTACH_BONDTYPE_KEY + onc, attachmentBondType );
        }


    }


	/**
	 * Returns the Superatom bond's atom which has the specified rgroup.
     *
	 * @param sgroup the Superatom Sgroup.
	 * @param rgroup the Rgroup of the atom to return. Returns null if no
	 *		  such bond found.
	 * @return the other atom of the first crossing bond having an atom
	 *		  with the specified Rgroup.
	 */

	private static MolAtom findAttachAtomByRgroup( SuperatomSgroup sgroup, int rgroup) {


		for ( MolBond bond : sgroup.findCrossingBonds() ) {

			if ( bond.getAtom1().getRgroup() == rgroup ) {

				return bond.getAtom2();

            }
			else if ( bond.getAtom2().getRgroup() == rgroup ) {

				return bond.getAtom1();

            }

        }


		return null;

    }


	private void addPositionVariations( Molecule mol ) {

		MolAtom [] baselineAtoms
			= groupAtoms[ 0 ];

		int pvCount
			= vmnRecord.positionVariations.length;

		for ( int i = 0; i < pvCount; ++i ) {

			VMNRecord.PositionVariation recpv
				= vmnRecord.positionVariations[ i ];


			/* ----------------------------------------------------------------
              A multicenter Sgroup is created for each Rgroup of the position
			  variation, containing the listed baseline atoms.
              ----------------------------------------------------------------
			*/

			for ( int j = 0; j < recpv.groups.length; ++j ) {

				int rgroup
					= recpv.groups[ j ];


				// Each Rgroup named by the variation gets its own Sgroup over the same scaffold
				// atoms.
				MulticenterSgroup msg
					= new MulticenterSgroup( mol );


				int[] positionVariationMembers = recpv.atoms;
				
				for ( int k = 0; k < positionVariationMembers.length; ++k ) {

					int atomIndex 
						= positionVariationMembers[ k ];

					// recpv.atoms holds indices into the scaffold that count from 1.
					mol.setSgroupParent( baselineAtoms[ atomIndex - 1 ], msg, true );
                }


				msg.addCentralAtom();

				MolAtom linkerAtom
					= msg.getCentralAtom();


				/* ----------------------------------------------------------------
                  Bond the central atom to the R-atom.
                  ----------------------------------------------------------------
				*/

				MolAtom baselineAtom
					= findAtomByRgroup( rgroup, mol );


				// Without an atom for this Rgroup, the central atom stays unbonded and only a
				// warning is logged.
				if ( baselineAtom != null ) {

					mol.add( new MolBond( baselineAtom, linkerAtom ) );

                }
				else {

					LOGGER.warning(
						VMN_ERROR_PREFIX
						+ NEWLINE
						+ "molfile: "
						+ molfileName
						+ " molname: "
						+ vmnRecord.molID
						+ NEWLINE
						+ "readPositionVariations: no R-atom with ID: "
						+ rgroup );

                }

            }

        }

    }



	private void addDeuteriumTritium( Molecule mol ) {


		int molAtomCount
			= mol.getGraphUnion().getAtomCount();

		for ( int i = 0; i < molAtomCount; ++i ) {


			/* ----------------------------------------------------------------
              Create and bond the hydrogen isotopes if this atom has
			  deuterium or tritium substituents.
              ----------------------------------------------------------------
			*/

			MolAtom atom
				= mol.getAtom( i );

			// getQPropAsInt returns -1 when the property is absent. An atom with a DCOUNT value of
			// 0 still passes this check.
			int deuteriumCount
				= atom.getQPropAsInt( DCOUNT_KEY );

			if ( deuteriumCount != -1 ) {

				int tritiumCount
					= atom.getQPropAsInt( TCOUNT_KEY );

				assert tritiumCount != -1;


				addIsotopeAtoms( mol, atom, deuteriumCount, tritiumCount );


				/* ----------------------------------------------------------------
                  Clear the temporary properties.
                  ----------------------------------------------------------------
				*/

				atom.setQProp( DCOUNT_KEY, null );
				atom.setQProp( TCOUNT_KEY, null );

            }


        }


    }


	private void applyMultipliers( Molecule mol ) {


		int molAtomCount
			= mol.getGraphUnion().getAtomCount();

		for ( int i = 0; i < molAtomCount; ++i ) {


			/* ----------------------------------------------------------------
              Apply the multiplier stored at the atom, if any.
              ----------------------------------------------------------------
			*/

			MolAtom atom
				= mol.getGraphUnion().getAtom( i );

			int multiplier
				= atom.getQPropAsInt( MULTIPLIER_KEY );

			if ( multiplier != -1 ) {


				VMNAttributeUtil.setMultiplier( atom, multiplier );

				/* ----------------------------------------------------------------
                  Clear the temporary property.
                  ----------------------------------------------------------------
				*/

				atom.setQProp( MULTIPLIER_KEY, null );

            }

        }


    }


	private void applyRepeatingUnits( Molecule mol ) {

		addRepeatingUnitSgroups( mol );

		if ( mol instanceof RgMolecule ) {

			RgMolecule rgmol
				= (RgMolecule)mol;

			// Rgroup members are separate molecules, so each one gets its own repeating unit pass.
			for ( int i = rgmol.getRgroupCount() - 1; i >= 0; --i ) {

				for ( int j = rgmol.getRgroupMemberCount( i ) - 1; j >= 0; --j ) {

					addRepeatingUnitSgroups( rgmol.getRgroupMember( i, j ) );
                }

            }

        }


    }



	/**
	 * Wraps atoms marked with the same NU value in repeating unit Sgroups.
	 */

	private void addRepeatingUnitSgroups( Molecule mol ) {

		int atomCount
			= mol.getAtomCount();

		for ( int i = 0; i < atomCount; ++i ) {


			// Atoms whose NU was already cleared read -1 here. Every mark therefore produces
			// exactly one Sgroup, made at its lowest-indexed atom.
			int repConnNum
				= mol.getAtom( i ).getQPropAsInt( "NU" );

			if ( repConnNum == -1 ) {

				continue;
            }


			String rangeKey
				= REPUNIT_KEY_PREFIX
					+ repConnNum;

			// The range is read before the loop below clears it from the atoms.
			String repUnitRange
				= (String)mol.getAtom( i ).getQProp( rangeKey );


			RepeatingUnitSgroup repUnit
				= new RepeatingUnitSgroup( mol, "ht", 2 );


			for ( int j = i; j < atomCount; ++j ) {

				MolAtom atom
					= mol.getAtom( j );

				if ( repConnNum == atom.getQPropAsInt( "NU" ) ) {

					mol.setSgroupParent( atom, repUnit, true );

					if ( atom instanceof SgroupAtom ) {

						SgroupAtom superatomNode
							= (SgroupAtom)atom;


						SuperatomSgroup superatom
							= superatomNode.getSgroup();

						// A superatom's own Sgroup is moved under the repeating unit, so that it
						// is nested inside the bracket.
						reparentSgroup( superatom, repUnit );

                    }

					atom.setQProp( rangeKey, null );

					atom.setQProp( "NU", null );

                }

            }

			// Multicenter central atoms are added only after all marked atoms are in the unit,
			// because containment is checked against the full unit.
			absorbContainedMulticenters( mol, repUnit );

			SgroupBracketGenerator.generateBracketCoords( repUnit, 1 );

			repUnit.setSubscript( repUnitRange );

        }


    }


	/**
	 * Wraps the fragments referenced by moieties in repeating unit Sgroups
	 * when the moiety count range differs from 1-1.
	 */

	private void addMoietySgroups( Molecule mol )
		throws MolFormatException {

		MolAtom [] baselineAtoms
			= groupAtoms[ 0 ];

		int [] fragIds
			= null;

		for ( VMNRecord.Moiety moiety : vmnRecord.moieties ) {

			// A count range of exactly 1-1 needs no bracket.
			if ( moiety.minCoefficient == 1 && moiety.maxCoefficient == 1 ) {

				continue;
            }

			// Fragment ids are computed once and reused for every moiety. The Sgroups added in
			// between do not change connectivity.
			if ( fragIds == null ) {

				fragIds = mol.getFragIds( 1 );
            }

			RepeatingUnitSgroup repUnit
				= new RepeatingUnitSgroup( mol, 2 );

			if ( moiety.firstAtom < 1 || moiety.firstAtom > fragIds.length ) {

				throw new MolFormatException( "Moiety atom reference is out of range." );
            }

			int moietyFragId
				= fragIds[ moiety.firstAtom - 1 ];

			// fragIds is indexed like baselineAtoms. This relies on the scaffold atoms occupying
			// the first positions of mol.
			for ( int i = 0; i < baselineAtoms.length; ++i ) {

				if ( fragIds[ i ] == moietyFragId ) {

					mol.setSgroupParent( baselineAtoms[ i ], repUnit, true );

					if ( baselineAtoms[ i ] instanceof SgroupAtom ) {

						reparentSgroup( ( (SgroupAtom)baselineAtoms[ i ] ).getSgroup(), repUnit );
                    }

                }

            }

			absorbContainedMulticenters( mol, repUnit );

			SgroupBracketGenerator.generateBracketCoords( repUnit, 1 );

			// For example, a moiety with coefficients 0 and 3 gets the subscript "0-3".
			repUnit.setSubscript( "" + moiety.minCoefficient + "-" + moiety.maxCoefficient );

        }

    }


	/**
	 * Adds the central atoms of multicenter Sgroups whose atoms are all
	 * contained by the repeating unit to the repeating unit.
	 *
	 * @param mol the molecule containing the repeating unit.
	 * @param repUnit the repeating unit.
	 */

	private static void absorbContainedMulticenters( Molecule mol,
													 RepeatingUnitSgroup repUnit) {

		for ( int i = mol.getSgroupCount() - 1; i >= 0; --i ) {

			Sgroup sgroup
				= mol.getSgroup( i );

			// Sgroups of type 14 are cast to MulticenterSgroup. A group with no atoms counts as
			// contained.
			if ( sgroup.getType() == 14 ) {

				boolean contained
					= true;


				MulticenterSgroup msg
					= (MulticenterSgroup)sgroup;

				for ( int j = sgroup.getAtomCount() - 1; j >= 0; --j ) {

					if ( ! repUnit.hasAtom( sgroup.getAtom( j ) ) ) {

						contained = false;

						break;

                    }

                }


				if ( contained ) {

					mol.setSgroupParent( msg.getCentralAtom(), repUnit, true );
                }

            }

        }



    }


	/**
	 * Finds an atom having the specified Rgroup identifier in mol. Only the
	 * first atom found with this Rgroup will be returned.
	 *
	 * @param rgroup the Rgroup ID to be looked for.
	 * @param mol the molecule to be used for searching.
	 * @return the atom having the specified Rgroup number.
	 */

	private static MolAtom findAtomByRgroup( int rgroup, Molecule mol ) {

		int molAtomCount
			= mol.getAtomCount();

		// The scan runs from the highest index down. Among several atoms with this Rgroup, the one
		// with the highest index is returned.
		for ( int i = molAtomCount - 1; i >= 0; --i ) {

			MolAtom atom
				= mol.getAtom( i );

			if ( atom.getRgroup() == rgroup ) {

				return atom;
            }

        }


		return null;

    }


	/**
     * Logs information about atom objects. Called if finest logging is enabled.
     *
	 * @param mol molecule containing the atoms.
     */

	private static void logAllAtomProperties( Molecule mol ) {

		MoleculeGraph graph
			= mol.getGraphUnion();

		for ( int i = graph.getAtomCount() - 1; i >= 0; --i ) {

			MolAtom atom
				= graph.getAtom( i );

			logAtomProperties( mol, atom );

        }

    }


	/**
     * Logs information about atom objects. Called if finest logging is enabled.
     *
	 * @param mol molecule containing the atom.
	 * @param atom the atom for which the properties are logged.
     */

	private static void logAtomProperties( Molecule mol, MolAtom atom ) {

		for ( String propName : atom.getQPropNames() ) {

			if ( propName.startsWith( ATTACH_ATOM_KEY ) ) {

				MolAtom attachPoint
					= (MolAtom)atom.getQProp( propName );

				// The property name carries the order after the ATTACH_ATOM prefix. For example,
				// "ATTACH_ATOM2" gives key 2.
				int key
					= Integer.parseInt( propName.substring( ATTACH_ATOM_KEY_LENGTH ) );

				int attachBondType
					= atom.getQPropAsInt( ATTACH_BONDTYPE_KEY + key );

				logAttachment( mol, atom, key, attachPoint, attachBondType );

            }
			else if ( propName.startsWith( VMN_KEY_PREFIX ) ) {

				int val
					= atom.getQPropAsInt( propName );

				String key
					= propName.substring( VMN_KEY_PREFIX_LENGTH );

				appendLabelEntry( atom, key, val );

            }


        }


    }


	/**
     * Appends an attachment entry to an atom's extra label.
     *
	 * @param frag the molecule containing the attachment point.
	 * @param atom the atom.
	 * @param key the attachment order.
	 * @param attachPoint the attached parent atom.
	 * @param attachBondType the attachment bond type.
     */

	private static void logAttachment( Molecule frag, MolAtom atom, int key,
									   MolAtom attachPoint, int attachBondType ) {

		StringBuffer buf
			= new StringBuffer();

		buf.append( key ).append( ':' );


		int attachmentAtomIndex
			= frag.indexOf( attachPoint );

		buf.append( 'a' ).append( attachmentAtomIndex + 1 );

		buf.append( ':' );


		buf.append( 'b' ).append( attachBondType );


		appendExtraLabel( atom, new String( buf ) );

    }


	/**
     * Appends a property entry to an atom's extra label.
     *
	 * @param atom the atom.
	 * @param key the property key.
	 * @param val the property value.
     */

	private static void appendLabelEntry( MolAtom atom, String key, int val ) {

		StringBuffer buf
			= new StringBuffer();

		buf.append( key ).append( '=' ).append( val );

		appendExtraLabel( atom, new String( buf ) );

    }


	/**
     * Appends a property entry to an atom's extra label.
     *
	 * @param atom the atom.
	 * @param lbl the property label to append.
     */

	private static void appendExtraLabel( MolAtom atom, String lbl ) {

		String oldLbl
			= atom.getExtraLabel();


		StringBuffer buf
			= new StringBuffer();

		// Entries accumulate and are separated by "; ".
		if ( oldLbl != null ) {

			buf.append( oldLbl + "; " );
        }


		buf.append( lbl );

		atom.setExtraLabel( new String( buf ) );

    }


	private void addRgroupFragments( RgMolecule mol, int groupID ) {

		Molecule [] fragments
			= groupMolecules[ groupID ].convertToFrags();

		for ( int i = 0; i < fragments.length; ++i ) {

			mol.addRgroup( groupID, fragments[ i ] );

        }

		// From here on only groupAtoms refers to this group's atoms. The atoms themselves now live
		// in the Rgroup member fragments.
		groupMolecules[ groupID ]
			 = null;

    }


	private MolAtom createAtom( Molecule mol, VMNRecord.Atom vmnAtom ) {

		MolAtom atom
			= null;


		/* ---------------------------------------------------------------
          First try a regular atom symbol.
          ---------------------------------------------------------------
		*/

		int atno
			= -1;

		try {

			atno = PeriodicSystem.findAtomicNumber( vmnAtom.type );

        }
		catch ( IllegalArgumentException iae ) {

			/* ----------------------------------------------------------------
              There is no atomic number with this symbol.
              ----------------------------------------------------------------
			*/

        }




		// The label is tried in a fixed order: element symbol, then G followed by a number, then a
		// three-letter peptide code, then an abbreviated group, and finally an alias atom.
		if ( atno == -1 ) {

			/* ----------------------------------------------------------------
              Try Rgroup if it is of the form G followed by a number
              ----------------------------------------------------------------
			*/

			int rgroup
				= parseGroupNumber( vmnAtom.type );

			// parseGroupNumber returns 0 both for non-G labels and for "G0", so "G0" never becomes
			// an R-atom.
			if ( rgroup != 0 ) {

				atom
					= new MolAtom( 134 );

				atom.setRgroup( rgroup );

				mol.add( atom );

            }
			else {


				/* ----------------------------------------------------------------
                  Try three-letter abbreviation
                  ----------------------------------------------------------------
				*/

				atom
					= threeLetterSgroup( mol, vmnAtom.type, vmnAtom.getAttribute("DL") );


				if ( atom == null ) {

					/* ----------------------------------------------------------------
                      Try abbrev group with name
                      ----------------------------------------------------------------
					*/

					atom
						= abbrevGroupSgroup( mol, vmnAtom.type );


					if ( atom == null ) {

						/* ----------------------------------------------------------------
                          Fall back to an alias atom.
                          ----------------------------------------------------------------
						*/

						atom
							= new MolAtom( 136 );

						atom.setAliasstr( vmnAtom.type );

						mol.add( atom );

                    }


                }


            }


        }
		else {

			atom
				= new MolAtom( atno );

			mol.add( atom );

        }


		// Charge, implicit hydrogens and coordinates are set on whichever atom was created,
		// including superatoms and alias atoms.
		atom.setCharge( vmnAtom.charge );

		atom.setImplicitHcount( vmnAtom.implHCount );


		atom.setX( toMolX( vmnAtom.x ) );

		atom.setY( toMolY( vmnAtom.y ) );


		return atom;

    }




	private void applyAtomProperties( Molecule vmnMol, MolAtom atom,
									  VMNRecord.Atom vmnAtom, int groupID ) {

		/* ----------------------------------------------------------------
          Read mass number.
          ----------------------------------------------------------------
		*/

		int mass
			= vmnAtom.getAttribute( "AM" );

		if ( mass != -1 ) {

			atom.setMassno( mass );

        }


		/* ----------------------------------------------------------------
          Read atom valence
          ----------------------------------------------------------------
		*/

		int valence
			= vmnAtom.getAttribute( "AV" );

		if ( valence != -1 ) {

			atom.putProperty( "AV", valence );

        }


        /* ----------------------------------------------------------------
          Read multiplier
          ----------------------------------------------------------------
        */

        int multiplier
            = vmnAtom.getAttribute( "MU" );

        if ( multiplier != -1 ) {

            atom.setQProp( MULTIPLIER_KEY, multiplier );

        }


		
		/* ----------------------------------------------------------------
		  Read spin property
		  ----------------------------------------------------------------
		*/

		int spin
			= vmnAtom.getAttribute( "SP" );

		if ( spin != -1 ) {

			appendLabelEntry( atom, "SP", spin );
		}


		/* ----------------------------------------------------------------
          Read deuteriums
          ----------------------------------------------------------------
		*/

		int isoBits
			= vmnAtom.getAttribute( "DT" );

		if ( isoBits != -1 ) {

			int deuteriumCount
				= VMNAttributeUtil.getDeuteriumCount( isoBits );

			int tritiumCount
				= VMNAttributeUtil.getTritiumCount( isoBits );


			/* ----------------------------------------------------------------
              For non-alias atoms, save the deuterium and tritium counts to
			  properties, which are read after all bonds are in place.
              ----------------------------------------------------------------
			*/

			if ( atom.getAtno() != 136 ) {

				// These counts are kept until addDeuteriumTritium runs, after bonds exist. Alias
				// atoms get the counts stored on themselves instead of explicit hydrogen atoms.
				atom.setQProp( DCOUNT_KEY, deuteriumCount );
				atom.setQProp( TCOUNT_KEY, tritiumCount );

            }
			else {

				VMNAttributeUtil.setDeuteriumTritium(
					atom,
					deuteriumCount,
					tritiumCount );

            }


        }


		/* ----------------------------------------------------------------
          Read carbon ring properties
          ----------------------------------------------------------------
		*/

		int carbonRingData
			= vmnAtom.getAttribute( "CR" );

		if ( carbonRingData != -1 ) {

			VMNAttributeUtil.setCarbonRing( atom, carbonRingData );

        }


		/* ----------------------------------------------------------------
          Read parity.
          ----------------------------------------------------------------
		*/

		int parityData
			= vmnAtom.getAttribute( "PA" );

		if ( parityData != -1 ) {

			setFlagLabel(
				atom,
				parityData,
				"PA",
				new String[] { "MC", "XL", "EG", "DE", "GM" },
				new int[] { 16, 8, 4, 2, 1 } );

        }


		/* ----------------------------------------------------------------
          Read base numerotation (repeating unit)
		  ----------------------------------------------------------------
		*/

		int repConnNum
			= vmnAtom.getAttribute( "NU" );

		if ( repConnNum != -1 ) {

			// Without AMN data, NU cannot be interpreted. No repeating unit mark is set, and only
			// an info message is logged.
			if ( vmnRecord.data != null ) {


				/* ----------------------------------------------------------------
                  For alias atoms, look up homology data in AMN using the
				  alias string and the numerotation as key.
                  ----------------------------------------------------------------
				*/

				if ( atom.getAtno() == 136 ) {

					assert atom.getAliasstr() != null;

					// The key is the alias string followed by the numerotation. For example, alias
					// "X" and NU 7 give the key "X7".
					String amnKey
						= atom.getAliasstr() + repConnNum;


					String amnVal
						= vmnRecord.data.getValue( groupID, amnKey );

					if ( amnVal != null ) {

						VMNAttributeUtil.setTextNotes( atom, amnVal );


						if ( LOGGER.isLoggable( Level.FINER ) ) {

							LOGGER.finer(   "---- NUMEROTATION for "
											+ atom
											+ ": "
											+ repConnNum
											+ " interpreted as homology data: "
											+ amnKey
											+ " = "
											+ amnVal );

                        }

                    }
					else if ( repConnNum < 100 ) {

						if ( LOGGER.isLoggable( Level.FINER ) ) {

							LOGGER.finer(   "---- NUMEROTATION for "
											+ atom
											+ ": "
											+ repConnNum
											+ " could not find homology data in AMN for key: "
											+ amnKey );

                        }

						LOGGER.info(
							  AMN_ERROR_PREFIX
							+ NEWLINE
							+ "molfile: "
							+ molfileName
							+ " molname: "
							+ vmnRecord.molID
							+ NEWLINE
							+ "No AMN data in G"
							+ groupID
							+ " for "
							+ amnKey
							+ " File: "
							+ molfileName );
                    }


                }



				/* ----------------------------------------------------------------
                  Numerotations of 100 and above denote repeating units whose
				  range is looked up in AMN.
                  ----------------------------------------------------------------
				*/

    			if ( repConnNum >= 100 ) {

					// The key is "M" followed by the numerotation. For example, NU 105 gives
					// "M105", and the range found there becomes the subscript of the repeating
					// unit.
					String amnKey
						= REPUNIT_KEY_PREFIX
							+ repConnNum;

					String amnVal
						= vmnRecord.data.getValue( groupID, amnKey );

					if ( amnVal != null ) {

						/* ----------------------------------------------------------------
                          Set the repeating unit range.
                          ----------------------------------------------------------------
						*/

						atom.setQProp( amnKey, amnVal );

						/* ----------------------------------------------------------------
                          Save the repeating unit mark in a property which
						  is read when the repeating units are built.
                          ----------------------------------------------------------------
						*/

						atom.setQProp( "NU", repConnNum );


						if ( LOGGER.isLoggable( Level.FINER ) ) {

							LOGGER.finer(   "---- NUMEROTATION for "
											+ atom
											+ ": "
											+ repConnNum
											+ " interpreted as repunit range: "
											+ amnKey
											+ " = "
											+ amnVal );

                        }

                    }
					else {

						if ( LOGGER.isLoggable( Level.FINER ) ) {

							LOGGER.finer(   "---- NUMEROTATION for "
											+ atom
											+ ": "
											+ repConnNum
											+ " could not find repunit range in AMN for key: "
											+ amnKey );

                        }


						LOGGER.info(
							  AMN_ERROR_PREFIX
							+ NEWLINE
							+ "molfile: "
							+ molfileName
							+ " molname: "
							+ vmnRecord.molID
							+ NEWLINE
							+ "No AMN data in G"
							+ groupID
							+ " for "
							+ amnKey
							+ " File: "
							+ molfileName );
                    }

                }


            }
			else {


				LOGGER.info(
					  AMN_ERROR_PREFIX
					+ NEWLINE
					+ "molfile: "
					+ molfileName
					+ " molname: "
					+ vmnRecord.molID
					+ NEWLINE
					+ "AMN is missing, data cannot be set for NU="
					+ repConnNum );

            }

        }



    }


	/**
	 * Adds deuterium and tritium atoms bonded to the given atom.
	 *
	 * @param mol the molecule containing the atom.
	 * @param atom the atom for which isotops must be created.
	 * @param deuteriumCount the number of Deuterium atoms to attach to atom.
	 * @param tritiumCount the number of Tritium atoms to attach to atom.
	 */

	private void addIsotopeAtoms( Molecule mol, MolAtom atom,
								  int deuteriumCount, int tritiumCount ) {

		int repUnitMark
			= atom.getQPropAsInt( "NU" );


		int totalHydrogenCount
			= deuteriumCount + tritiumCount;

		for ( int i = 0; i < totalHydrogenCount; ++i ) {


			MolAtom hAtom
				= new MolAtom( 1 );



			// The first deuteriumCount hydrogens are deuterium and the rest are tritium. For
			// example, D = 2 and T = 1 give D, D, T.
			hAtom.setForSpecIsotopeSymbol(
				i < deuteriumCount ? "D" : "T" );

			/* ----------------------------------------------------------------
              If the original atom belongs to a repeating unit, then copy
			  the repeating unit properties to the hydrogen atom.
              ----------------------------------------------------------------
			*/

			if ( repUnitMark != -1 ) {

				// The hydrogens copy the repeating unit mark and range. addRepeatingUnitSgroups
				// then places them in the same unit as their heavy atom.
				hAtom.setQProp( "NU", repUnitMark );

				String rangeKey
					= REPUNIT_KEY_PREFIX
						+ repUnitMark;

				String repUnitRange
					= (String)atom.getQProp( rangeKey );

				hAtom.setQProp( rangeKey, repUnitRange );

            }


			mol.add( hAtom );

			mol.add( new MolBond( atom, hAtom ) );

			CleanUtil.setBestLigandPosition( atom, hAtom );


        }


    }


	private static void setFlagLabel( MolAtom atom,
									  int val,
									  String valName,
									  String [] flagNames,
									  int [] flagMasks ) {

		StringBuffer buf
			= new StringBuffer();

		buf.append( valName + ":" );

		for ( int i = 0; i < flagNames.length; ++i ) {

			int flagVal
				= VMNAttributeUtil.getAttributeValue( val, flagMasks[ i ] );

			if ( flagVal != 0 ) {

				buf.append( " " + flagNames[ i ] );
            }

        }


		appendExtraLabel( atom, new String( buf ) );

    }


	/**
	 * Finds three-letter codes and builds peptide Sgroups appropriate to the
	 * code type.
	 *
	 * @param mol the molecular scaffold.
	 * @param lbl the abbreviation text specifying the Sgroup.
	 * @param dl the DL attribute value; 2 and 4 select the
	 *        L and D form of the amino acid.
	 */

	private static SgroupAtom threeLetterSgroup( Molecule mol,
												 String lbl,
												 int dl ) {


		/* ----------------------------------------------------------------
          Only three-letter labels can be peptide codes.
          ----------------------------------------------------------------
		*/

		if ( lbl.length() != 3 ) {

			return null;

        }


		char [] chars
			= lbl.toCharArray();

		// The case is normalised before lookup, so "ALA", "ala" and "aLA" all become "Ala". Labels
		// of any other length never reach this point.
		chars[ 0 ] = Character.toUpperCase( chars[ 0 ] );
		chars[ 1 ] = Character.toLowerCase( chars[ 1 ] );
		chars[ 2 ] = Character.toLowerCase( chars[ 2 ] );


		/* ----------------------------------------------------------------
          Determine the L, D or DL form of the amino acid.
          ----------------------------------------------------------------
		*/

		lbl = new String( chars );

		int stereo
			= PeptideReader.STEREO_DL;

		// Only 2 and 4 select a single form. An absent attribute (-1) or any other value keeps DL.
		switch ( dl ) {

		case 2:

			stereo = PeptideReader.STEREO_L;

			break;

		case 4:

			stereo = PeptideReader.STEREO_D;

			break;

        }


		try {

			// A MolFormatException means the label is not a known code. Null is returned so that
			// the caller can try the next interpretation.
			return peptideReader.threeLetterStrToSgroup( mol, lbl, stereo );
        }
		catch ( MolFormatException mfe ) {

			/* ----------------------------------------------------------------
              Not a three-letter code.
              ----------------------------------------------------------------
			*/

        }


		return null;

    }


	/**
	 * Creates an abbreviated group from the VMN abbreviation storage.
	 *
	 * @param mol the molecular scaffold.
	 * @param lbl the abbreviation text specifying the Sgroup.
	 * @return the abbreviation composed of abbreviated group data.
	 */

	private static SgroupAtom abbrevGroupSgroup( Molecule mol, String lbl ) {


		/* ----------------------------------------------------------------
          Load the abbreviated groups on first use.
          ----------------------------------------------------------------
		*/

		if ( abbrevGroupStorage == null ) {

			loadAbbrevGroups();
        }


		final Molecule abbrevGroup
			= abbrevGroupStorage.getAbbrevGroup( lbl );

		if ( abbrevGroup != null ) {

			// Sgroups are contracted first, so that atom 0 is the superatom that gets returned.
			// fuse then moves the atoms into mol.
			abbrevGroup.contractSgroups();

			SgroupAtom superatom
				= (SgroupAtom)abbrevGroup.getAtom( 0 );

			mol.fuse( abbrevGroup );

			return superatom;


        }
		else if ( abbrevGroupStorage.containsKey( lbl ) ) {

			/* ----------------------------------------------------------------
              The key is known but the group could not be created.
              ----------------------------------------------------------------
			*/

			LOGGER.severe(
				ABBREV_GROUP_ERROR_PREFIX
					+ NEWLINE
					+ "Could not get abbreviated group: "
					+ lbl );

			// A known key that yields no group is a storage failure, not an unknown label. readMol
			// reports it as a MolFormatException.
			throw
				new IllegalStateException(
					ABBREV_GROUP_ERROR_PREFIX
						+ NEWLINE
						+ "Could not get abbreviated group: "
						+ lbl );

        }
		else {

			/* ----------------------------------------------------------------
              The abbreviation is not an abbreviated group.
              ----------------------------------------------------------------
			*/

			return null;

        }

    }


	/**
	 * Loads the abbreviated groups used by the VMN import.
	 */

	private static void loadAbbrevGroups() {

		abbrevGroupStorage
			= new AbbrevGroupStorage( "/beldetia/marvin/io/formats/vmn/" + ABBREV_GROUP_FILE );

		abbrevGroupStorage.setDimension( 2 );

		abbrevGroupStorage.setUserAbbreviationsAllowed( false );

		abbrevGroupStorage.prepareLoading();

		abbrevGroupStorage.startPreload();


		try {

			abbrevGroupStorage.joinPreload();
        }
		catch ( InterruptedException ie ) {

			/* ----------------------------------------------------------------
              Ignore
              ----------------------------------------------------------------
			*/

        }


		// An empty storage after loading is fatal for every later lookup, so it throws instead of
		// returning null.
		if ( abbrevGroupStorage.isEmpty() ) {

			LOGGER.severe(
				ABBREV_GROUP_ERROR_PREFIX
					+ NEWLINE
					+ "loadAbbrevGroups: could not load abbrev group file: "
					+ ABBREV_GROUP_FILE );

			throw
				new IllegalStateException(
					"loadAbbrevGroups: could not load abbrev group file: "
						+ ABBREV_GROUP_FILE );
        }

    }


	/**
	 * Determines whether or not lbl is G followed by a number and returns
	 * the decoded Rgroup number if possible.
	 *
	 * @param lbl the string for which group extraction should be performed.
	 * @return the group number if lbl is a valid group label, 0 otherwise.
	 */

	private static int parseGroupNumber( String lbl ) {

		// For example, "G12" gives 12, while "G" and "Gx" give 0. A sign is accepted, so "G-3"
		// gives -3.
		if ( lbl.length() < 2 || lbl.charAt( 0 ) != 'G' ) {

			return 0;
        }


		try {

			return Integer.parseInt( lbl.substring( 1 ) );

        }
		catch ( NumberFormatException nfe ) {

			return 0;
        }


    }


	/**
	 * Decodes a VMN bond's data field and returns the corresponding JChem
	 * bond type.
	 *
	 * @param vmnBondData the data read from the VMN connection table.
	 * @return the corresponding JChem bond type.
	 */

	private static int toBondType( int vmnBondData ) {

		switch ( vmnBondData ) {

		case 4:

			return 4;

		case 1:
		case 2:
		case 3:

			return vmnBondData;

		// Codes 5 and 6 become single bonds. Any unlisted code gives 0, which attachRgroups
		// replaces with the R-ligand bond type.
		case 5:
		case 6:

			return 1;

		default:

			return 0;

        }


    }


	/**
	 * Decodes a VMN bond's data field and returns the appropriate JChem
	 * stereo flags.
	 *
	 * @param vmnBondData the data read from the VMN connection table.
	 * @param atomOrdered when true, the atoms of the <tt>MolBond</tt> object is ordered as stated in the CTAB.
	 * @return the corresponding JChem stereo flags.
	 */

	private static int bondFlags( int vmnBondData, boolean atomOrdered ) {

		switch ( vmnBondData ) {

		case 1:
		case 8:

			return 0;

		// Codes 2/16 and 4/32 are mirror pairs. Swapping atomOrdered swaps the result between 16
		// and 32. Code 27 and unknown codes give no stereo flags.
		case 2:
		case 16: 

			return  atomOrdered ? 32 : 16;

		case 4:
		case 32: 

			return  atomOrdered ? 16 : 32;

		case 6:
		case 48:

			return 48;

		case 27:

			return 0;

		default:

			return 0;

        }

    }


	/**
	 * Decodes the attachment order from the given bond data.
	 *
	 * @param bondData the bond data of an attachment.
	 * @return the attachment order.
	 */

	private static int decodeAttachmentOrder( int bondData ) {

		// Attachment entries carry a negative bond code. Unary minus binds before the shift, so
		// the code is negated first and the high part becomes the order. For example, bondData
		// -515 gives 515 >> 8 = 2.
		return -bondData >> 8;

    }


	/**
	 * Decodes the bond type field from the given bond data.
	 *
	 * @param bondData the bond data of an attachment.
	 * @return the bond's mask field as int.
	 */

	private static int decodeBondMask( int bondData ) {

		// This is the low byte of the negated code, which decodeAttachmentOrder does not use. For
		// example, bondData -515 gives 515 & 0xFF = 3, which toBondType then maps to a bond type.
		return -bondData & 0x000000FF;

    }


	/**
	 * Searches the connection table rows of the given group for the first
	 * row whose child atom belongs to the given fragment.
	 *
	 * @param groupID the group ID for search.
	 * @param fragID the fragment ID stored in the FRAGID property.
	 * @return the connection index to group (rid, fid), or -1 if not found in connection
	 * table.
	 */

	private int findGroupConnection( int groupID, int fragID )
		throws MolFormatException {

		MolAtom [] groupAtoms
			= this.groupAtoms[ groupID ];


		/* ----------------------------------------------------------------
          Find the first row of groupID.
          ----------------------------------------------------------------
		*/

		int connectionIndex
			= findFirstConnection( groupID );

		if ( connectionIndex == -1 ) {

			return -1;
        }

		if ( LOGGER.isLoggable( Level.FINEST ) ) {

			LOGGER.finest(   "g0: findGroupConnections: rid="
							 + groupID
							 + " fid="
							 + fragID );

			LOGGER.finest( "start index: " + connectionIndex );

        }


		/* ----------------------------------------------------------------
		  Find fragment ID among the table rows of the specified group.
		  ----------------------------------------------------------------
		*/

		for ( int index = connectionIndex;
				index < vmnRecord.groupConnections.length;
				++index ) {

			int attachAtomIndex
				= vmnRecord.groupConnections[ index ].childAtom - 1;

			// The rows of one group are expected to be contiguous. The search stops with -1 at the
			// first row that belongs to another group.
			if ( vmnRecord.groupConnections[ index ].child != groupID ) {

				LOGGER.warning( VMN_ERROR_PREFIX + NEWLINE + "Could not find fragment ID: " + fragID + " in group: " + "R" + groupID );

				return -1;
            }

			if ( attachAtomIndex < 0 || attachAtomIndex >= groupAtoms.length ) {

				throw new MolFormatException( "Invalid connection table: child atom index = " + attachAtomIndex );
            }

			MolAtom attachAtom
				= groupAtoms[ attachAtomIndex ];

			if ( attachAtom.getQPropAsInt( FRAGID_KEY ) == fragID ) {

				return index;

            }

        }


		// Reaching the end of the table without a match also gives -1, but without a warning.
		return -1;

    }


	/**
 	 * Returns the first connection of the specified group, or -1 if none.
	 *
	 * @param groupID the group ID to search for.
	 */

	private int findFirstConnection( int groupID ) {

		// Group 0 is the scaffold and never has a row of its own. This ends redirection chains in
		// attachToParent.
		if ( groupID == 0 ) {

			return -1;
        }

		for ( int i = 0; i < vmnRecord.groupConnections.length; ++i ) {

			if ( vmnRecord.groupConnections[ i ].child == groupID ) {

				return i;
            }

        }


		return -1;

    }


	public Molecule createMol() {

		return new RgMolecule();

    }


	/**
	 * Converts between VMN and molfile coordinates.
	 */

	private static double toMolX( double vmnX ) {

		// For example, a VMN x of 100 maps to 100 * 0.082224 = 8.2224.
		return vmnX * X_SCALE;

    }


	/**
	 * Converts between VMN and molfile coordinates.
	 */

	private static double toMolY( double vmnY ) {

		// The y axis is shifted by 50 before scaling. For example, a VMN y of 150 maps to 100 *
		// 0.066156 = 6.6156, and y = 50 maps to 0.
		return ( vmnY - 50.0 ) * Y_SCALE;

    }


	/**
	 * Constructs and logs connection table.
	 *
	 * @param vmnRecord the object encapsulating the connection table.
	 */

	private static void logConnectionTable( VMNRecord vmnRecord ) {

		StringBuffer buf
			= new StringBuffer();

		buf.append(   NEWLINE
					+ "Child"
					+ TAB
					+ "ChNode"
					+ TAB
					+ "Parent"
					+ TAB
					+ "PNode"
					+ NEWLINE );

		int groupConnctionCount
			= vmnRecord.groupConnections.length;

		for ( int i = 0; i < groupConnctionCount; ++i ) {

			VMNRecord.GroupConnection conn
				= vmnRecord.groupConnections[ i ];

			buf.append(
				""
				+ conn.child
				+ TAB
				+ conn.childAtom
				+ TAB
				+ conn.parent
				+ TAB
				+ conn.parentAtom
				+ NEWLINE );

        }

		LOGGER.finer( new String( buf ) );

    }


	/**
	 * Changes the logical parent of an Sgroup.
	 * The subgroup is first removed from its parent, then attached
	 * to newParent.
	 *
	 * @param sgroup the Sgroup whose parent is to be changed.
	 * @param newParent the new logical parent of sgroup.
	 */

	private static void reparentSgroup( Sgroup sgroup, Sgroup newParent ) {

		Sgroup parent
			= sgroup.getParentSgroup();

		if ( parent != null ) {

			parent.removeChildSgroup( sgroup );
        }

		newParent.addChildSgroup( sgroup );

    }




}
