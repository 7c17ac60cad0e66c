package TelleZa;

import Main.Main_2;

import com.cybozu.vmbkp.soap.Connection;
import com.cybozu.vmbkp.soap.GlobalManager;
import com.cybozu.vmbkp.soap.VirtualMachineManager;
import com.cybozu.vmbkp.util.VmdkInfo;
import com.vmware.vim25.Description;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000e;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.VirtualVmxnet;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JOptionPane;

public class VSphere {
  // ha-datacenter onde existe o HD

  private final String DC_NAME = "ha-datacenter";

  // Modo persistente

  private final String DISK_MODE = "persistent";

  // Nome da placa de rede

  private final String NIC_NAME = "Network Adapter 1";

  /**
   * Numeric controller ids stored per disk by getDiskControllerType and read back by
   * createControllerLogic; -1 means no device matched the controller key.
   */
  private final int ID_TYPE_CONTROLLER_NOT_HAVE = -1;
  private final int ID_TYPE_CONTROLLER_IDE = 0;
  private final int ID_TYPE_CONTROLLER_SCSI_BUS_LOGIC = 1;
  private final int ID_TYPE_CONTROLLER_SCSI_LOGIC_PARALLEL = 2;
  private final int ID_TYPE_CONTROLLER_SCSI_SAS = 3;
  private final int ID_TYPE_CONTROLLER_VM_WARE = 4;

  /**
   * These strings match the simple class names of the vim25 NIC types, which is what
   * getAdapterCardNetwork returns, so an inventoried VM's adapter name can be passed straight to
   * createAdapterNetwork.
   */
  private final String TYPE_ADAPTER_NETWORK_E1000 = "VirtualE1000";
  private final String TYPE_ADAPTER_NETWORK_E1000E = "VirtualE1000e";
  private final String TYPE_ADAPTER_NETWORK_FLEXIBLE = "VirtualPCNet32";
  private final String TYPE_ADAPTER_NETWORK_VMXNET = "VirtualVmxnet";
  private final String TYPE_ADAPTER_NETWORK_VMXNET2 = "VirtualVmxnet2";
  private final String TYPE_ADAPTER_NETWORK_VMXNET3 = "VirtualVmxnet3";

  /**
   * Simple class names of the vim25 controller classes, compared in getDiskControllerType to map a
   * device to one of the numeric ids above.
   */
  private final String TYPE_CONTROLLER_IDE = "VirtualIDEController";
  private final String TYPE_CONTROLLER_SCSI_BUS_LOGIC = "VirtualBusLogicController";
  private final String TYPE_CONTROLLER_SCSI_LOGIC_PARALLEL = "VirtualLsiLogicController";
  private final String TYPE_CONTROLLER_SCSI_SAS = "VirtualLsiLogicSASController";
  private final String TYPE_CONTROLLER_VM_WARE = "ParaVirtualSCSIController";
  /**
   * Written as the first line of the inventory file, as "Ver=2".
   */
  private final int VMS_INFO_VERSION = 2;
  private final int VERSAO_VMWARE_5 = 5;
  /**
   * Name-length caps applied in createVM: 32 characters when the API major version is below
   * VERSAO_VMWARE_5, 80 otherwise.
   */
  private final int LIMITE_STRING_VMWARE_4 = 32;
  private final int LIMITE_STRING_VMWARE_5 = 80;

  /**
   * Base keys from which bus numbers are derived: key minus base, so SCSI key 1000 gives bus 0 and
   * 1001 gives bus 1, and IDE key 200 gives bus 0.
   */
  private final int KEY_CONTROLLER_IDE_INIT = 200;
  private final int KEY_CONTROLLER_SCSI_INIT = 1000;
  private String server;
  private String userName;
  private String password;

  /**
   * Opening a session and logging out at once makes construction fail with the connection's
   * exception when the server or credentials are rejected; the values are kept so every later call
   * can open its own session.
   */
  public VSphere(String server, String userName, String password)
      throws RemoteException, MalformedURLException {
    this.server = server;
    this.userName = userName;
    this.password = password;

    new ServiceInstance(new URL("https://" + server + "/sdk/"), userName, password, false)
        .getServerConnection().logout();

  }

  /**
   * Collects every VM that has files on any datastore of the datacenter, reads their hardware and
   * disks, and writes them to fileName in the format of generateTextFile.
   */
  public void createInfoVMs(String fileName) throws Exception {

    ServiceInstance si =
        new ServiceInstance(new URL("https://" + server + "/sdk/"), userName, password, false);

    Folder rootFolder = si.getRootFolder();

    Datacenter dc =
        (Datacenter) new InventoryNavigator(rootFolder).searchManagedEntity("Datacenter", DC_NAME);

    Datastore[] dataStore = dc.getDatastores();
    VirtualMachine[] allVM = getAllVms(dataStore);

    // Pega as informações e gera o arquivo

    generateTextFile(getVmsInfo(allVM), fileName);
    si.getServerConnection().logout();

  }

  /**
   * Takes a snapshot named by the current timestamp and writes the VM's disk names to fileName,
   * one per line. Returns the datastore holding the VM's .vmx file together with the snapshot
   * name; every failure reaches the caller as an EVSphere carrying only the original message.
   */
  public InfoSnapshot createSnapshot(String vmName, String fileName, boolean backup)
      throws EVSphere {
    String datastoreName = "";
    String snapName = "";
    try {
      // Criar snapshot

      Connection conn =
          new Connection("https://" + server + "/sdk/", userName, password);
      GlobalManager gm = new GlobalManager(conn);
      VirtualMachineManager vmm;

      try {
        // A failed lookup is rethrown with the VM and server names so the caller sees which
        // machine is missing.
        vmm = gm.searchVmWithName(vmName);
      } catch (Exception e) {
        Main_2.write("maquina não existe no servidor");
        throw new EVSphere("Máquina virtual " + vmName + " não existe no servidor " + server);
      }

      snapName = generateSnapshotName();


      Main_2.write("Nome snapshot " + snapName);

      boolean ret = false;
      try {
        // An exception here is only logged; ret stays false, so the check below still raises the
        // failure.
        ret = vmm.createSnapshot(snapName);
      } catch (Exception ex) {
        Main_2.write("Erro " + ex.getMessage());
        Main_2.write("Erro ao criar um snapshot" + snapName + " da máquina virtual " + vmName);

      }

      if (!ret) {
        Main_2.write("Erro ao criar um snapshot da máquina virtual " + vmName);
        throw new Exception("Erro ao criar um snapshot da máquina virtual " + vmName);
      }

      // gera o arquivo de nomes de discos

      File namesFile = new File(fileName);

      Writer namesFileOutput = new BufferedWriter(new FileWriter(namesFile));

      List<VmdkInfo> vmdkInfoList;

      // With backup false the VM is reloaded and the disk list comes from its live configuration;
      // with backup true it comes from the configuration stored in the snapshot just taken.
      if (!backup) {
        vmm.reload();
        vmdkInfoList = vmm.getConfig().getAllVmdkInfo();
      } else
        vmdkInfoList = vmm.getCurrentSnapshot().getConfig().getAllVmdkInfo();

      for (VmdkInfo vmdkInfo : vmdkInfoList) {
        namesFileOutput.write(vmdkInfo.name_.toString() + System.getProperty("line.separator"));
      }

      namesFileOutput.close();

      String vmPathName = vmm.getVirtualMachine().getConfig().getFiles().getVmPathName();
      // The vmx path has the form "[datastore] folder/file.vmx", so the text between the first "["
      // and the first "]" is the datastore name, e.g. "[ds1] vm/vm.vmx" gives "ds1".
      datastoreName = vmPathName.substring(vmPathName.indexOf("[") + 1, vmPathName.indexOf("]"));
      gm.disconnect();

      // espera alguns segundos
      Thread.sleep(3000);

      gm.connect();

      vmm = gm.searchVmWithName(vmName);
      gm.disconnect();
    } catch (Exception e) {
      throw new EVSphere(e.getMessage());
    }
    return new InfoSnapshot(datastoreName, snapName);
  }

  /**
   * Creates a VM with a timestamp-prefixed name on a datastore the user picks in a dialog. The
   * size, controller-key and controller-type lists are parallel, with one entry per disk. Returns
   * the datastore, the folder the server chose, and the final, possibly truncated, name.
   */
  public CreateVMInfo createVM(String vmName, String guestOsId, int numCpu, String typeControllerS,
      String listaComTamanhoHD, String listaControllerKey, long memorySizeMB,
      String typeAdapterNetwork) throws RemoteException, MalformedURLException, Exception {
    ServiceInstance si =
        new ServiceInstance(new URL("https://" + server + "/sdk/"), userName, password, false);

    Main_2.write("VMname " + vmName);
    Main_2.write("guestOsId " + guestOsId);
    Main_2.write("numCpu " + numCpu);
    Main_2.write("typeControllerS " + typeControllerS);
    Main_2.write("HDs " + listaComTamanhoHD);
    Main_2.write("Adptador de rede " + typeAdapterNetwork);

    Folder rootFolder = si.getRootFolder();

    Datacenter dc =
        (Datacenter) new InventoryNavigator(rootFolder).searchManagedEntity("Datacenter", DC_NAME);

    // The first resource pool found under the datacenter hosts the new VM.
    ResourcePool rp = (ResourcePool) new InventoryNavigator(dc)
        .searchManagedEntities("ResourcePool")[0];
    Folder vmFolder = dc.getVmFolder();

    // The prefix makes the name unique only to the minute; two calls in the same minute with the
    // same vmName produce the same name.
    vmName = SOSTimeString() + " " + vmName;

    String version = si.getAboutInfo().getApiVersion();

    // Only the first dot-separated field of the API version is used, so a version string of the
    // form "N.M" yields N as the major version.
    float majorVersion = Float.parseFloat(version.split("\\.")[0]);


    if (VERSAO_VMWARE_5 > majorVersion) {
      if (vmName.length() > LIMITE_STRING_VMWARE_4) {
        Main_2.write("Versao vmware 4 ou inferior");
        vmName = vmName.substring(0, LIMITE_STRING_VMWARE_4);
      }
    } else if (vmName.length() > LIMITE_STRING_VMWARE_5) {
      Main_2.write("Versao vmware 5");
      vmName = vmName.substring(0, LIMITE_STRING_VMWARE_5);
    }

    // Faz as opções de datastore
    int tamanho = dc.getDatastores().length;

    ArrayList<String> opcoesDatastore = new ArrayList<String>();
    long espacolivreB = 0;

    long espacoNecessarioKB = 0;

    // Sizes are in KB. For example, "1048576,2097152" sums to 3145728 KB, which is logged as 3 GB.
    String[] hds = listaComTamanhoHD.split(",");

    for (int x = 0; x < hds.length; x++) {
      espacoNecessarioKB += Long.parseLong(hds[x]);
    }

    Main_2.write("espaco necessario = " + ((espacoNecessarioKB / 1024) / 1024) + "GB");

    // Checa se todos HDs podem ser alocadas nesse datastore
    for (int i = 0; i < tamanho; ++i) {
      espacolivreB = dc.getDatastores()[i].getInfo().getFreeSpace();
      Main_2.write("Espaco livre no " + dc.getDatastores()[i].getName() + " =" + (espacolivreB / 1024) / 1024 + " GB");
      // KB are turned into bytes before comparing with free space, so the example above needs more
      // than 3221225472 free bytes. Every disk must fit on the same datastore, because all are
      // created where the user picks.
      if (espacolivreB > (espacoNecessarioKB * 1024)) {
        Main_2.write("datastore que tem espaco =" + dc.getDatastores()[i].getName());
        opcoesDatastore.add(dc.getDatastores()[i].getName());
      }
    }



    if (opcoesDatastore.size() == 0) {
      Main_2.write(
          "Nenhum datastore tem espaço disponível para a criação da máquina virtual " + vmName
              + " necessário espaço de " + (espacoNecessarioKB / 1024) + "MB");
      throw new EVSphere(
          "Nenhum datastore tem espaço disponível para a criação da máquina virtual " + vmName
              + " necessário espaço de " + (espacoNecessarioKB / 1024) + "MB");
    }

    String[] nomeDataStores = new String[opcoesDatastore.size()];
    opcoesDatastore.toArray(nomeDataStores);

    // Blocks on a Swing dialog that offers only the datastores with enough space; closing or
    // cancelling it returns null, which leads to the exception in the else branch.
    String value =
        (String) JOptionPane.showInputDialog(null, "Selecione um Datastore", "Opções",
            JOptionPane.PLAIN_MESSAGE, null, nomeDataStores, nomeDataStores[0]);

    // This default is always replaced by the selected value, because a null selection throws. The
    // NIC is always attached to the datacenter's first network.
    String datastoreName = dc.getDatastores()[0].getName();
    String netName = dc.getNetworks()[0].getName();

    if (value != null) {
      // Usuario selecionu um datastore

      datastoreName = value;
      Main_2.write("datastore Selecionado =" + datastoreName);


      Main_2.write("Utilizado é  =" + datastoreName);

      VirtualMachineConfigSpec vmSpec = new VirtualMachineConfigSpec();

      vmSpec.setName(vmName);
      vmSpec.setAnnotation("S.O.S Backup " + SOSTimeString());
      vmSpec.setMemoryMB(memorySizeMB);
      vmSpec.setNumCPUs(numCpu);
      vmSpec.setGuestId(guestOsId);

      ArrayList<VirtualDeviceConfigSpec> listaDevices = new ArrayList<VirtualDeviceConfigSpec>();

      Main_2.write("Criando discos");

      // Controller specs are added before the disks that use them, and the NIC is appended last.
      createDisks(listaControllerKey, typeControllerS, listaComTamanhoHD, datastoreName, listaDevices);


      // create network card spec.

      Main_2.write("Criando adaptador de rede");

      // adiciona adaptador de rede

      listaDevices.add(this.createAdapterNetwork(netName, typeAdapterNetwork));

      VirtualDeviceConfigSpec[] devices = new VirtualDeviceConfigSpec[listaDevices.size()];
      for (int i = 0; i < listaDevices.size(); i++) {
        if (listaDevices.get(i) != null)
          devices[i] = listaDevices.get(i);
      }
      vmSpec.setDeviceChange(devices);
      VirtualMachineFileInfo vmfi = new VirtualMachineFileInfo();

      // Only the datastore is given, so the server chooses the VM's folder; getFolderName reads it
      // back after creation.
      vmfi.setVmPathName("[" + datastoreName + "]");
      vmSpec.setFiles(vmfi);

      // create vm.

      Main_2.write("Executando create vm task");
      Task task = vmFolder.createVM_Task(vmSpec, rp, null);

      // Se não tiver sucesso lançará uma exceção do tipo Vsphere
      String result = task.waitForMe();

      if (result != Task.SUCCESS)
        throw new EVSphere();

      Main_2.write("createVm info");
      CreateVMInfo createVmInfo =
          new CreateVMInfo(datastoreName, this.getFolderName(vmName), vmName);
      si.getServerConnection().logout();
      return createVmInfo;
    } else {
      throw new EVSphere("Nenhum datastore foi selecionado");
    }

  }

  /**
   * Deletes the named snapshot and throws EVSphere when the manager reports failure.
   */
  public void deleteSnapShot(String vmName, String snapName) throws Exception {

    Connection conn =
        new Connection("https://" + server + "/sdk/", userName, password);



    GlobalManager gm = new GlobalManager(conn);
    VirtualMachineManager vmm = gm.searchVmWithName(vmName);
    boolean ret = vmm.deleteSnapshot(snapName);
    if (!ret)
      throw new EVSphere();

    gm.disconnect();

  }

  /**
   * Replaces all of a VM's disks with existing disk files. pathListDisks and listSizeDisks are
   * parallel comma-separated lists, and every path must have a size entry at the same position.
   * All disks are attached to the SCSI controller at key 1000.
   */
  public void reInstallDisks(String vmName, String pathListDisks, String listSizeDisks)
      throws Exception {

    ServiceInstance si =
        new ServiceInstance(new URL("https://" + server + "/sdk/"), userName, password, false);

    Folder rootFolder = si.getRootFolder();
    Datacenter dc =
        (Datacenter) new InventoryNavigator(rootFolder).searchManagedEntity("Datacenter", DC_NAME);

    Folder vmFolder = dc.getVmFolder();
    VirtualMachine vm =
        (VirtualMachine) new InventoryNavigator(vmFolder).searchManagedEntity("VirtualMachine",
            vmName);

    // Apaga todos os discos da VM
    removeAllDisksFromVM(vmFolder, vmName);

    int ckey = KEY_CONTROLLER_SCSI_INIT;

    VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

    ArrayList<VirtualDeviceConfigSpec> listaDevices = new ArrayList<VirtualDeviceConfigSpec>();

    VirtualDeviceConfigSpec scsiSpec = createScsiBUSlogicSpec(ckey);

    // A BusLogic controller is added at key 1000 only when no device already has that key; an
    // existing controller of any type at that key is reused.
    if (getDiskControllerType(vm.getConfig().getHardware().getDevice(), ckey) == ID_TYPE_CONTROLLER_NOT_HAVE)
      listaDevices.add(scsiSpec);

    String[] listDiskSizeKB = listSizeDisks.split(",");
    String[] pathList = pathListDisks.split(",");

    // Disk j gets unit number j, so the first file becomes unit 0 on the controller.
    for (int j = 0; j < listDiskSizeKB.length; j++) {
      long diskSizeKB = Long.valueOf(listDiskSizeKB[j]);
      String pathDisk = pathList[j];
      VirtualDeviceConfigSpec diskSpec =
          addDiskSpec(pathDisk, ckey, diskSizeKB, DISK_MODE, j);

      listaDevices.add(diskSpec);
    }

    VirtualDeviceConfigSpec[] deviceList = new VirtualDeviceConfigSpec[listaDevices.size()];
    for (int i = 0; i < deviceList.length; i++) {
      deviceList[i] = listaDevices.get(i);
    }
    vmConfigSpec.setDeviceChange(deviceList);

    Task task = vm.reconfigVM_Task(vmConfigSpec);
    String result = task.waitForMe();
    si.getServerConnection().logout();
    if (result == Task.SUCCESS)
      return;

    throw new EVSphere();

  }

  /**
   * Reverts the VM to the named snapshot and then deletes that snapshot, so the VM stays at the
   * snapshot's state and the snapshot is used up. The delete comes only after a successful revert.
   */
  public void revertSnapShot(String vmName, String snapName) throws Exception {

    Connection conn =
        new Connection("https://" + server + "/sdk/", userName, password);
    GlobalManager gm = new GlobalManager(conn);
    VirtualMachineManager vmm = gm.searchVmWithName(vmName);


    boolean ret = vmm.revertToSnapshot(snapName);
    if (!ret)
      throw new EVSphere();
    ret = vmm.deleteSnapshot(snapName);
    if (!ret)
      throw new EVSphere();
    gm.disconnect();
  }

  // Adiciona um disco existente a partir do arquivo informado
  private VirtualDeviceConfigSpec addDiskSpec(String virtualDiskName, int cKey, long diskSizeKB,
      String diskMode, int unitNumber) {

    // Uses no file operation, so the backing points at an existing file given by full datastore
    // path instead of creating one. The device key equals the unit number.
    VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
    diskSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
    VirtualDisk vd = new VirtualDisk();
    vd.setCapacityInKB(diskSizeKB);
    vd.setKey(unitNumber);
    vd.setUnitNumber(unitNumber);
    vd.setControllerKey(cKey);

    VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
    diskfileBacking.setFileName(virtualDiskName);
    diskfileBacking.setDiskMode(diskMode);
    diskfileBacking.setThinProvisioned(true);
    vd.setBacking(diskfileBacking);
    diskSpec.setDevice(vd);

    return diskSpec;
  }

  /**
   * Maps the adapter class name to a NIC instance; an unknown or null-free name that matches
   * nothing falls back to VMXNET3 with a log line. The card is backed by the named network, its
   * address type is "generated" so the server assigns the MAC, and it uses key 0.
   */
  private VirtualDeviceConfigSpec createAdapterNetwork(String netName, String typeAdapterNetwork)
      throws Exception {
    VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
    nicSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
    VirtualEthernetCard nic = null;
    switch (typeAdapterNetwork) {

      case TYPE_ADAPTER_NETWORK_E1000:

        nic = new VirtualE1000();
        break;

      case TYPE_ADAPTER_NETWORK_E1000E:

        nic = new VirtualE1000e();
        break;

      case TYPE_ADAPTER_NETWORK_FLEXIBLE:

        nic = new VirtualPCNet32();
        break;

      case TYPE_ADAPTER_NETWORK_VMXNET:

        nic = new VirtualVmxnet();
        break;

      case TYPE_ADAPTER_NETWORK_VMXNET2:

        nic = new VirtualVmxnet2();
        break;

      case TYPE_ADAPTER_NETWORK_VMXNET3:

        nic = new VirtualVmxnet3();
        break;

      default:

        Main_2.write("Criando adaptador de rede  default TYPE_ADAPTER_NETWORK_VMXNET3");
        nic = new VirtualVmxnet3();
        break;

    }

    VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
    nicBacking.setDeviceName(netName);

    Description info = new Description();
    info.setLabel(NIC_NAME);
    info.setSummary(netName);
    nic.setDeviceInfo(info);

    // type: "generated", "manual", "assigned" by VC
    nic.setAddressType("generated");
    nic.setBacking(nicBacking);
    nic.setKey(0);

    nicSpec.setDevice(nic);

    return nicSpec;
  }

  /**
   * Turns a numeric controller id into the matching add spec. An id outside 0 to 4, including -1,
   * returns null, which createDisks adds to the device list as is.
   */
  private VirtualDeviceConfigSpec createControllerLogic(int typeController, int key) {
    VirtualDeviceConfigSpec controllerSpec = null;
    switch (typeController) {

      case ID_TYPE_CONTROLLER_IDE:

        controllerSpec = createIdeSpec(key);
        break;
      case ID_TYPE_CONTROLLER_SCSI_BUS_LOGIC:

        controllerSpec = createScsiBUSlogicSpec(key);
        break;

      case ID_TYPE_CONTROLLER_SCSI_LOGIC_PARALLEL:

        controllerSpec = createScsiLSIlogicSpec(key);
        break;

      case ID_TYPE_CONTROLLER_SCSI_SAS:

        controllerSpec = createScsiLSI_SASSpec(key);
        break;

      case ID_TYPE_CONTROLLER_VM_WARE:

        controllerSpec = createScsiParaVirtualSpec(key);
        break;
    }
    return controllerSpec;
  }

  /**
   * Builds controller and disk specs from the parallel lists. Each distinct controller key gets
   * one controller spec, added the first time the key appears, and its type comes from that first
   * entry. For example, keys "1000,1000,1001" with types "1,1,3" add a BusLogic controller at 1000
   * that holds the first two disks on successive units, then a SAS controller at 1001 for the
   * third disk.
   */
  private void createDisks(String listaControllerKey, String typeControllerS,
      String listaComTamanhoHD, String datastoreName,
      ArrayList<VirtualDeviceConfigSpec> listaDevices) {
    ArrayList<ControllerInfo> controllerCreatedInfo = new ArrayList<ControllerInfo>();

    int[] ckeys = this.getArrayIntFromString(listaControllerKey);
    // Both arrays are indexed by disk position, so each must have at least as many entries as the
    // size list.
    int[] typeController = this.getArrayIntFromString(typeControllerS);

    ControllerInfo controleInfo = null;

    String[] listDiskSizeKB = listaComTamanhoHD.split(",");

    for (int j = 0; j < listDiskSizeKB.length; j++) {

      long diskSizeKB = Long.valueOf(listDiskSizeKB[j]);

      boolean existeControladora = false; // Flag para que tem controladora

      // When a key is already known, its ControllerInfo is reused so unit numbers continue where
      // the previous disk on that controller stopped.
      for (ControllerInfo controller : controllerCreatedInfo) {

        // Controladora ja foi criada recupera para alocar o disco
        if (controller.getCkey() == ckeys[j]) {
          existeControladora = true;
          controleInfo = controller;
        }
      }

      // Controladora ainda não foi criada então cria
      if (!existeControladora) {
        controleInfo = new ControllerInfo(ckeys[j]);
        controllerCreatedInfo.add(controleInfo);
        listaDevices.add(this.createControllerLogic(typeController[j], ckeys[j]));
      }

      // The disk takes the controller's current next unit number, and the counter is advanced
      // right after, so the next disk on the same controller gets the following unit.
      VirtualDeviceConfigSpec diskSpec =
          createDiskSpec(datastoreName, ckeys[j], diskSizeKB, DISK_MODE,
              controleInfo.getNextUnitNumber());
      controleInfo.incrementNextUnitNumber();
      listaDevices.add(diskSpec);
    }

  }

  // Create a new disk - file based - for the vm
  private VirtualDeviceConfigSpec createDiskSpec(String dsName, int cKey, long diskSizeKB,
      String diskMode, int unitNumber) {


    VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
    diskSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
    // The create file operation with a backing name of only "[datastore]" has the server create a
    // new thin-provisioned file in the VM's folder.
    diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);

    VirtualDisk vd = new VirtualDisk();
    vd.setCapacityInKB(diskSizeKB);
    diskSpec.setDevice(vd);
    // The negated unit number gives each new disk a non-positive key, different for each unit on
    // one controller.
    vd.setKey(unitNumber * -1);
    vd.setUnitNumber(unitNumber);
    vd.setControllerKey(cKey);

    VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
    String fileName = "[" + dsName + "]";
    diskfileBacking.setFileName(fileName);
    diskfileBacking.setDiskMode(diskMode);
    diskfileBacking.setThinProvisioned(true);
    vd.setBacking(diskfileBacking);

    return diskSpec;
  }

  // Controller Spec
  private VirtualDeviceConfigSpec createIdeSpec(int cKey) {
    VirtualDeviceConfigSpec ideSpec = new VirtualDeviceConfigSpec();
    ideSpec.setOperation(VirtualDeviceConfigSpecOperation.add);

    VirtualIDEController ideCtrl = new VirtualIDEController();
    ideCtrl.setKey(cKey);
    ideCtrl.setBusNumber(cKey - KEY_CONTROLLER_IDE_INIT);
    ideSpec.setDevice(ideCtrl);
    return ideSpec;
  }

  /**
   * The SCSI builders differ only in controller class; each sets bus number as key minus 1000 and
   * no bus sharing.
   */
  private VirtualDeviceConfigSpec createScsiLSIlogicSpec(int cKey) {
    VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
    scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.add);

    VirtualLsiLogicController scsiCtrl = new VirtualLsiLogicController();
    scsiCtrl.setKey(cKey);
    scsiCtrl.setBusNumber(cKey - KEY_CONTROLLER_SCSI_INIT);
    scsiCtrl.setSharedBus(VirtualSCSISharing.noSharing);
    scsiSpec.setDevice(scsiCtrl);
    return scsiSpec;
  }

  private VirtualDeviceConfigSpec createScsiLSI_SASSpec(int cKey) {
    VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
    scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.add);

    VirtualLsiLogicSASController scsiCtrl = new VirtualLsiLogicSASController();
    scsiCtrl.setKey(cKey);
    scsiCtrl.setBusNumber(cKey - KEY_CONTROLLER_SCSI_INIT);
    scsiCtrl.setSharedBus(VirtualSCSISharing.noSharing);
    scsiSpec.setDevice(scsiCtrl);
    return scsiSpec;
  }

  private VirtualDeviceConfigSpec createScsiBUSlogicSpec(int cKey) {
    VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
    scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.add);

    VirtualBusLogicController scsiCtrl = new VirtualBusLogicController();
    scsiCtrl.setKey(cKey);
    scsiCtrl.setBusNumber(cKey - KEY_CONTROLLER_SCSI_INIT);
    scsiCtrl.setSharedBus(VirtualSCSISharing.noSharing);
    scsiSpec.setDevice(scsiCtrl);
    return scsiSpec;
  }

  private VirtualDeviceConfigSpec createScsiParaVirtualSpec(int cKey) {
    VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
    scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.add);

    ParaVirtualSCSIController scsiCtrl = new ParaVirtualSCSIController();
    scsiCtrl.setKey(cKey);
    scsiCtrl.setBusNumber(cKey - KEY_CONTROLLER_SCSI_INIT);
    scsiCtrl.setSharedBus(VirtualSCSISharing.noSharing);
    scsiSpec.setDevice(scsiCtrl);
    return scsiSpec;
  }

  /**
   * Snapshot names have minute resolution, so two snapshots taken in the same minute share a name.
   */
  private String generateSnapshotName() {

    return SOSTimeString();

  }

  /**
   * Writes the "Ver=" header and then lets each VirtualMachineInfo write its own lines. The
   * try-with-resources block closes the file even when a write fails.
   */
  private void generateTextFile(ArrayList<VirtualMachineInfo> vmList, String fileName)
      throws IOException {
    File file = new File(fileName);
    // Create file
    try (Writer output = new BufferedWriter(new FileWriter(file))) {
      output.write("Ver=" + VMS_INFO_VERSION + System.getProperty("line.separator"));
      for (VirtualMachineInfo vmi : vmList) {
        vmi.outputToTextFile(output);
      }
    }
  }

  /**
   * Finds the first device whose summary is "VM Network", ignoring case, and strips its package
   * from the class name, e.g. "com.vmware.vim25.VirtualVmxnet3" becomes "VirtualVmxnet3". If no
   * device matches, "VirtualE1000" is returned.
   */
  private String getAdapterCardNetwork(VirtualDevice[] devices) {
    final String VM_NETWORK_SUMMARY = "VM Network";
    String typeAdapter = TYPE_ADAPTER_NETWORK_E1000;

    String path = "";

    for (VirtualDevice device : devices) {
      if (device.getDeviceInfo().getSummary().equalsIgnoreCase(VM_NETWORK_SUMMARY)) {


        String typeAux = device.getClass().getName();

        Main_2.write(" VM Networkv typeAux " + typeAux);

        path = device.getClass().getPackage().getName();

        Main_2.write(" VM Networkv package " + path);

        typeAdapter = typeAux.substring(path.length() + 1);
        Main_2.write(" VM Network " + typeAdapter);

        break;
      }

    }

    return typeAdapter;
  }

  /**
   * A VM with files on several datastores is listed by each of them, so entries already collected,
   * compared with equals, are skipped to keep each VM once, in discovery order.
   */
  private VirtualMachine[] getAllVms(Datastore[] dataStores) throws Exception {
    ArrayList<VirtualMachine> listaDeVms = new ArrayList<VirtualMachine>();

    for (Datastore datastore : dataStores) {

      VirtualMachine[] vms = datastore.getVms();
      Main_2.write("Datastore localizado " + datastore.getName());
      for (VirtualMachine vm : vms) {
        if (!listaDeVms.contains(vm)) {
          listaDeVms.add(vm);
          Main_2.write("Maquina virtual localizada " + vm.getName());
        }

      }

    }

    VirtualMachine[] allVMS = new VirtualMachine[listaDeVms.size()];

    for (int i = 0; i < listaDeVms.size(); ++i) {
      allVMS[i] = listaDeVms.get(i);
    }



    return allVMS;

  }

  /**
   * Parses "1000,1001" into {1000, 1001}; a blank or non-numeric entry throws
   * NumberFormatException.
   */
  private int[] getArrayIntFromString(String string) {
    String[] arrayOfString = string.split(",");

    int[] arrayInt = new int[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++) {
      arrayInt[i] = Integer.parseInt(arrayOfString[i]);
    }
    return arrayInt;
  }

  /**
   * Adds one entry per disk to virtualMachineInfo, recording the backing class name, capacity in
   * KB, controller key and the controller's numeric type, and returns the same object.
   */
  private VirtualMachineInfo getDiskInfo(VirtualMachineConfigInfo configuracao,
      VirtualMachineInfo virtualMachineInfo) {
    VirtualDevice[] devices = configuracao.getHardware().getDevice();
    for (VirtualDevice device : devices) {
      // Exact class equality skips any VirtualDisk subclass.
      if (device.getClass().equals(VirtualDisk.class)) {

        VirtualDisk disco = (VirtualDisk) device;

        String backing = disco.getBacking().getClass().getSimpleName();
        long capacityKB = disco.getCapacityInKB();
        int controllerKey = disco.getControllerKey();

        int typeController = getDiskControllerType(devices, controllerKey);

        virtualMachineInfo.addDisk(backing, capacityKB, typeController, controllerKey);

      }
    }
    return virtualMachineInfo;
  }

  /**
   * Scans every device, so when several share the key the last one decides. A device of an
   * unlisted class, or no match at all, gives ID_TYPE_CONTROLLER_NOT_HAVE.
   */
  private int getDiskControllerType(VirtualDevice[] devices, int key) {
    int typeController = ID_TYPE_CONTROLLER_NOT_HAVE;
    for (VirtualDevice device : devices) {
      if (key == device.getKey()) {
        String typeName = device.getClass().getSimpleName();
        switch (typeName) {
          case TYPE_CONTROLLER_IDE:
            typeController = ID_TYPE_CONTROLLER_IDE;
            break;

          case TYPE_CONTROLLER_SCSI_BUS_LOGIC:
            typeController = ID_TYPE_CONTROLLER_SCSI_BUS_LOGIC;
            break;

          case TYPE_CONTROLLER_SCSI_LOGIC_PARALLEL:
            typeController = ID_TYPE_CONTROLLER_SCSI_LOGIC_PARALLEL;
            break;

          case TYPE_CONTROLLER_SCSI_SAS:
            typeController = ID_TYPE_CONTROLLER_SCSI_SAS;
            break;

          case TYPE_CONTROLLER_VM_WARE:
            typeController = ID_TYPE_CONTROLLER_VM_WARE;
            break;
        }

      }
    }

    return typeController;
  }

  /**
   * Returns the trimmed text between the first "]" and the first "/" of the vmx path, e.g. "[ds1]
   * myvm/myvm.vmx" gives "myvm". It opens and closes its own Connection.
   */
  private String getFolderName(String vmName) throws Exception {
    String folderName = "";

    Connection conn =
        new Connection("https://" + server + "/sdk/", userName, password);
    GlobalManager gm = new GlobalManager(conn);
    VirtualMachineManager vmm = gm.searchVmWithName(vmName);

    // pasta entre "]" e "/" no caminho do arquivo vmx
    String tempFolderName = vmm.getVirtualMachine().getConfig().files.vmPathName;

    int posicaoInicial = tempFolderName.indexOf("]") + 1;
    int posicaoFinal = tempFolderName.indexOf("/");

    folderName = tempFolderName.substring(posicaoInicial, posicaoFinal).trim();
    gm.disconnect();

    return folderName;
  }

  /**
   * Returns the first device whose class is exactly VirtualDisk, or null when there is none.
   */
  private VirtualDevice getVirtualDisk(VirtualMachineConfigInfo cfg) {
    VirtualDevice[] devices = cfg.getHardware().getDevice();
    for (VirtualDevice device : devices) {
      if (device.getClass() == VirtualDisk.class)
        return device;
    }
    return null;
  }

  /**
   * Builds one VirtualMachineInfo per VM, in input order, from its config: name, guest, hardware
   * version, memory, CPU count, network adapter type, and then its disks.
   */
  private ArrayList<VirtualMachineInfo> getVmsInfo(VirtualMachine[] vm) throws IOException {


    ArrayList<VirtualMachineInfo> listaVirtualMachineInfo = new ArrayList<VirtualMachineInfo>();

    for (VirtualMachine virtualMachine : vm) {

      VirtualMachineInfo virtualMachineInfo = new VirtualMachineInfo();

      virtualMachineInfo.setVmName(virtualMachine.getName());

      VirtualMachineConfigInfo configuracao = virtualMachine.getConfig();
      virtualMachineInfo.setGuestFullName(configuracao.getGuestFullName());
      virtualMachineInfo.setGuestID(configuracao.getGuestId());
      virtualMachineInfo.setVmVersion(configuracao.getVersion());

      VirtualHardware vh = configuracao.getHardware();
      virtualMachineInfo.setMemoryMBs(vh.getMemoryMB());
      virtualMachineInfo.setNumCPUs(vh.getNumCPU());
      virtualMachineInfo.setCardAdapterNetwork(getAdapterCardNetwork(vh.getDevice()));

      // testa todos os discos
      listaVirtualMachineInfo.add(this.getDiskInfo(configuracao, virtualMachineInfo));

    }
    return listaVirtualMachineInfo;
  }

  /**
   * Uses the same exact-class test as getVirtualDisk, so the loop in removeAllDisksFromVM ends
   * exactly when getVirtualDisk would return null.
   */
  private boolean haveVirtualDisk(VirtualMachineConfigInfo cfg) {
    VirtualDevice[] devices = cfg.getHardware().getDevice();
    for (VirtualDevice device : devices) {
      if (device.getClass() == VirtualDisk.class)
        return true;
    }
    return false;
  }

  /**
   * Detaches disks one reconfigure task at a time, re-reading the config before each step so the
   * next disk is found. Returns false when the VM is not found or a task does not succeed, true
   * when at least one disk was removed, and false when it had none.
   */
  private boolean removeAllDisksFromVM(Folder vmFolder, String virtualMachineName) throws Exception {

    VirtualMachine vm =
        (VirtualMachine) new InventoryNavigator(vmFolder).searchManagedEntity("VirtualMachine",
            virtualMachineName);

    boolean result = false;

    if (vm == null) {
      return false;
    }

    while (haveVirtualDisk(vm.getConfig())) {
      VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
      VirtualDeviceConfigSpec vdiskSpec = removeDiskConfigSpec(vm.getConfig());
      vmConfigSpec.setDeviceChange(new VirtualDeviceConfigSpec[] {vdiskSpec});
      // Pede ao ESXi para reconfigurar a VM.
      Task task = vm.reconfigVM_Task(vmConfigSpec);

      // se não der sucesso retorna false

      if (task.waitForMe() != Task.SUCCESS)
        return false;
      result = true;
    }


    return result;
  }

  /**
   * No file operation is set, so the spec only detaches the device from the VM. Throws EVSphere
   * when the config holds no disk.
   */
  private VirtualDeviceConfigSpec removeDiskConfigSpec(VirtualMachineConfigInfo vmConfig)
      throws Exception {
    // descobre o HD pelo tipo DISK em vmConfig
    VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
    VirtualDisk disk = (VirtualDisk) getVirtualDisk(vmConfig);
    if (disk != null) {
      diskSpec.setOperation(VirtualDeviceConfigSpecOperation.remove);
      diskSpec.setDevice(disk);

    } else {
      throw new EVSphere();
    }
    return diskSpec;
  }

  /**
   * Builds "SOS" followed by the year minus 2000, unpadded, and the month, day, 24-hour hour and
   * minute, each padded to two digits. It serves as both the VM-name prefix and the snapshot name.
   */
  private String SOSTimeString() {
    Calendar cal = Calendar.getInstance();
    return "SOS" + String.format("%d%02d%02d%02d%02d", (cal.get(Calendar.YEAR)) - 2000,
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
        cal.get(Calendar.MINUTE));
  }



}
